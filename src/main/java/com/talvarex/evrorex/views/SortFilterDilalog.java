/*
 * Presents a fixed array of labels as a tappable list in a dialog and reports the tapped index and
 * label to an OnSortSelectListener. The labels and title are written to the saved state and read
 * back in onCreate, so an instance recreated through the no-argument constructor still shows its
 * list. The listener and the context field are not saved and stay null after recreation until set
 * again; in that case a tap only dismisses.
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
import android.widget.ListView;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class SortFilterDilalog extends DialogFragment implements AdapterView.OnItemClickListener {

    private OnSortSelectListener listener;
    private Context context;
    private ListView listView;
    private String[] items;
    private TextView titleView;
    private String title;


    @SuppressLint("ValidFragment")
    public SortFilterDilalog(Context context, String[] items, String title) {
        this.context = context;
        this.items = items;
        this.title = title;
    }

    public SortFilterDilalog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a first creation, where the constructor's values are kept.
        if (savedInstanceState != null) {
            items = savedInstanceState.getStringArray("items");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("items", items);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_sort_list, null, false);
        listView = (ListView) view.findViewById(R.id.listView1);
        titleView = (TextView) view.findViewById(R.id.dialogtitle);
        // Must come before the dialog's content is set, which is why it sits in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView.setText(title);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context field may be null after recreation; the adapter does not use that argument
        // and takes its context from getActivity().
        listView.setAdapter(new SortFilterAdapter(context, items));
        listView.setOnItemClickListener(this);
    }

    public void setOnSortSelectListener(OnSortSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row n shows items[n], so position indexes the array directly; the dialog closes before
        // the listener runs.
        dismiss();
        if (listener != null) {
            listener.onSortSelected(position, items[position]);
        }
    }

    public interface OnSortSelectListener {
        void onSortSelected(int position, String item);
    }

    public class SortFilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;
        /**
         * Initialized before the constructor body runs, so the adapter must be built once the
         * fragment is attached.
         */
        private Context activityContext = getActivity();
        private AbsListView.LayoutParams layoutParams;
        private int itemWidth;

        public SortFilterAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(activityContext);
            this.items = items;
            itemWidth = (int) AppUtils.getScreenSize(activityContext).x;
            layoutParams = new AbsListView.LayoutParams(itemWidth, (int) AppUtils.scaleToDensity(60f, activityContext));
        }


        @Override
        public int getCount() {
            // An empty array gives an empty list; a null one would throw here.
            return items.length;
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortFilterViewHolder holder;
            // New rows are inflated and their text view looked up once; reused rows get it back
            // from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_sort_list_item, null);
                holder = new SortFilterViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.sortfilterItemTxtView);
                convertView.setTag(holder);
            } else {
                holder = (SortFilterViewHolder) convertView.getTag();
            }
            holder.titleView.setText(items[position]);


            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class SortFilterViewHolder {
            private TextView titleView;
        }
    }

}
