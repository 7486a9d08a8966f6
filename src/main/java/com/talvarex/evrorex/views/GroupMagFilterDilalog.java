/*
 * Shows a pick-one list of device groups in a dialog, with an extra first row that totals every
 * group. The constructor fixes groupNames from the map's keys. Both the adapter and onItemClick
 * index through that list, so its order, set by HashMap iteration, is the row order and the two
 * stay in step. onActivityCreated attaches the adapter and this class as click handler, and a tap
 * dismisses the dialog and reports a group to the listener set by setOnGroupSelectListener.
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
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMagFilterDilalog extends DialogFragment implements AdapterView.OnItemClickListener {

    private GroupMagFilterDilalog.OnGroupSelectListener groupListener;
    private Context context;
    private ListView listView;
    HashMap<String, ArrayList<OnMyDevice>> groups;
    List<String> groupNames;
    private TextView titleView;
    private String title;
    private String selectedGroup;

    @SuppressLint("ValidFragment")
    public GroupMagFilterDilalog(Context context, HashMap<String, ArrayList<OnMyDevice>> groups, String title, String selectedGroup) {
        this.context = context;
        this.groups = groups;
        this.title = title;
        // Copied once, so keys added to the map later get no row, while each group's size is still
        // read live from the map.
        groupNames = new ArrayList<>(groups.keySet());
        this.selectedGroup = selectedGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_sort_list, null, false);
        listView = (ListView) view.findViewById(R.id.listView1);
        titleView = (TextView) view.findViewById(R.id.dialogtitle);
        // Window features must be requested before the dialog gets its content, so this call has
        // to happen here rather than after the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView.setText(title);
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, once the activity exists, because the adapter's field initializer calls
        // getActivity().
        listView.setAdapter(new GroupFilterAdapter(context, groups, selectedGroup));
        listView.setOnItemClickListener(this);
    }

    public void setOnGroupSelectListener(OnGroupSelectListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (groupListener != null) {
            // row 0 is the "all" entry, the groups start at row 1
            int pos = position;
            // Example: with groups A and B, tapping row 2 gives pos 1 and sends B's list with
            // position 2; rows 0 and 1 both give pos 0.
            if (position != 0) {
                pos = position - 1;
            }
            // Skips the callback on an empty map, where groupNames.get(0) would throw
            // IndexOutOfBoundsException.
            if (groups.size() > 0) {
                groupListener.onGroupSelected(position, groups.get(groupNames.get(pos)));
            }
        }
    }


    /**
     * Receives the raw row position, so 0 is the total row, together with the list looked up for
     * the group at the adjusted index.
     */
    public interface OnGroupSelectListener {
        void onGroupSelected(int position, ArrayList<OnMyDevice> group);
    }

    public class GroupFilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String selectedGroup;
        private HashMap<String, ArrayList<OnMyDevice>> groups;
        /**
         * Evaluated before the constructor body runs, so the inflater and screen width come from
         * the fragment's activity and not from the context argument.
         */
        private Context activityContext = getActivity();
        private AbsListView.LayoutParams layoutParams;
        private int itemWidth;

        public GroupFilterAdapter(Context context, HashMap<String, ArrayList<OnMyDevice>> groups, String selectedGroup) {
            this.inflater = LayoutInflater.from(activityContext);
            this.groups = groups;
            itemWidth = (int) AppUtils.getScreenSize(activityContext).x;
            layoutParams = new AbsListView.LayoutParams(itemWidth, (int) AppUtils.scaleToDensity(60f, activityContext));
            this.selectedGroup = selectedGroup;
        }


        @Override
        public int getCount() {
            // One row per group plus the total row; for two groups this returns 3.
            return groupNames.size() + 1;
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupFilterViewHolder holder;
            // A new row is inflated and its views looked up once; reused rows fetch the same views
            // from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_sort_list_item, null);
                holder = new GroupFilterViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.sortfilterItemTxtView);
                holder.tickImage = (ImageView) convertView.findViewById(R.id.selected_tick);
                convertView.setTag(holder);
            } else {
                holder = (GroupFilterViewHolder) convertView.getTag();
            }
            // Both branches set tick visibility and text colour every time, because a reused row
            // may still carry the previous row's state.
            if (position == 0) {
                // selectedGroup must be non-null here; only a value equal to the all_magazine
                // string marks the total row as selected.
                if (selectedGroup.equals(getString(R.string.all_magazine))) {
                    holder.tickImage.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.new_blue));
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.black));
                    holder.tickImage.setVisibility(View.GONE);
                }
                // Example: groups of 3 and 4 devices give a label of the all_magazine text
                // followed by (7).
                int count = 0;
                for (String key : groupNames) {
                    count += groups.get(key).size();
                }
                holder.titleView.setText(getString(R.string.all_magazine) + " (" + count + ")");
            } else {
                // Row n shows groupNames[n - 1] with its device count, and its tick is lit when
                // that name equals selectedGroup.
                if (groupNames.get(position - 1).equals(selectedGroup)) {
                    holder.tickImage.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.new_blue));
                } else {
                    holder.tickImage.setVisibility(View.GONE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.black));
                }
                holder.titleView.setText(groupNames.get(position - 1) + " (" + groups.get(groupNames.get(position - 1)).size() + ")");
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // No model object is returned; the click handler works from the position alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class GroupFilterViewHolder {
            private TextView titleView;
            private ImageView tickImage;
        }
    }

}
