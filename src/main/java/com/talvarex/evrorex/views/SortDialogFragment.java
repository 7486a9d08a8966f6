/*
 * Shows filter names as a dialog list with an "all" row on top, each row showing an entry count,
 * and ticks the one matching selectedItem. filterMap maps each name to an ArrayList. keys fixes
 * the order of the names, and both come from the constructor or from saved state. Row 0 shows the
 * total of all list sizes. Row n shows keys[n - 1] with its own list size. A tap dismisses the
 * dialog and passes the position and a list from the map to the optional listener.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortDialogFragment extends DialogFragment
		implements AdapterView.OnItemClickListener {
	private OnSortSelectedListener listener;

	private ListView listView;
	private TextView titleView;
	private Context context;
	/**
	 * Values are cast to ArrayList and keys to String wherever they are read, so the map must hold
	 * those types.
	 */
	HashMap filterMap;
	/**
	 * Holds the map's iteration order as it was when the constructor ran. Saving it separately
	 * keeps row positions stable across recreation.
	 */
	List keys;
  private String selectedItem;

  private String title;

	public SortDialogFragment(Context context, HashMap filterMap, String title, String selectedItem) {
		this.context = context;
		this.filterMap = filterMap;
		this.title = title;
		this.keys = new ArrayList(filterMap.keySet());
    this.selectedItem = selectedItem;
	}

	/**
	 * The system rebuilds the dialog through this constructor; onCreate then restores filterMap,
	 * keys (in their first order), title and selectedItem.
	 */
	public SortDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The key list is restored from its own saved entry, so the rows come back in the
			// order they were shown, not a new iteration of the map.
			filterMap = (HashMap) savedInstanceState.getSerializable("filterMap");
			keys = (List) savedInstanceState.getSerializable("keys");
			title = savedInstanceState.getString("title");
			selectedItem = savedInstanceState.getString("selectedItem");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("filterMap", filterMap);
		// The cast relies on keys being the ArrayList built in the constructor or restored from
		// this entry.
		outState.putSerializable("keys", (ArrayList) keys);
		outState.putString("title", title);
		outState.putString("selectedItem", selectedItem);
	}

	public interface OnSortSelectedListener {
		public void onSortSelected(int position, ArrayList items);
	}

	public void setSortSelectedListener(OnSortSelectedListener listener) {
		this.listener = listener;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SortAdapter adapter = new SortAdapter(context, filterMap, selectedItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.custom_sort_list,null,false);

		listView = root.findViewById(R.id.listView1);
		titleView = (TextView) root.findViewById(R.id.dialogtitle);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		titleView.setText(title);
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		return root;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		dismiss();
		if (listener != null) {
      // Row 0 is the "all" entry; the remaining rows map to keys shifted by one
      int index = position != 0 ? position - 1 : position;
      // With an empty map or key list nothing is reported, although the dialog has already been
      // dismissed.
      if(filterMap.size() > 0 && keys.size() > 0) {
        // The position is passed unshifted. With keys [A, B], row 2 reads keys.get(1), which is B.
        // Rows 0 and 1 both pass A's list, so the listener tells the all row apart by position 0.
        listener.onSortSelected(position, (ArrayList) filterMap.get(keys.get(index)));
      }

		}

	}

	public class SortAdapter extends BaseAdapter {
		class ViewHolder {
			private TextView titleText;
			private ImageView checkIcon;
		}

		int itemWidth;
		private Context context;
		private LayoutInflater inflater;
		private HashMap filterMap;
		private AbsListView.LayoutParams layoutParams;
    private String selectedItem;
		public SortAdapter(Context context, HashMap filterMap, String selectedItem) {

			// Uses the hosting activity as the context for the inflater and the screen size.
			this.context = getActivity();
			this.inflater = LayoutInflater.from(this.context);
			this.filterMap = filterMap;
			itemWidth = AppUtils.getScreenSize(this.context).x-0;
			layoutParams = new AbsListView.LayoutParams(itemWidth,
					(int) AppUtils.scaleToDensity(60, this.context));
      this.selectedItem = selectedItem;
		}

		@Override
		public int getCount() {
			// One row for each key plus the leading all row. The adapter reads the fragment's keys
			// but its own filterMap, so both must describe the same map.
			return keys.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. onItemClick does the lookup into the map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// New rows cache their title and tick views in a tagged ViewHolder. Recycled rows
			// reuse it, and every path below resets the tick and colour.
			if (convertView == null) {
				view = inflater.inflate(R.layout.custom_sort_list_item, null);

				holder = new ViewHolder();

				holder.titleText = (TextView) view
						.findViewById(R.id.sortfilterItemTxtView);
        holder.checkIcon = (ImageView) view
						.findViewById(R.id.selected_tick);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The all row is ticked when selectedItem equals the all_magazine string. Its label is
			// the all_publication string. selectedItem must be non-null for this equals call.
			if (position == 0) {
        if(selectedItem.equals(getString(R.string.all_magazine))) {
          holder.checkIcon.setVisibility(View.VISIBLE);
          holder.titleText.setTextColor(getResources().getColor(R.color.magColor));
        } else {
          if (AppCompatDelegate.getDefaultNightMode() ==  AppCompatDelegate.MODE_NIGHT_YES) {
            holder.titleText.setTextColor(getResources().getColor(R.color.white87));
          } else {
            holder.titleText.setTextColor(getResources().getColor(R.color.black));
          }
          holder.checkIcon.setVisibility(View.GONE);
        }


        // Sums the size of every list. With sizes 2 and 1 the label ends in " (3)".
        int totalCount = 0;
        for(String key : (List<String>) keys) {
          totalCount +=  ((ArrayList)filterMap.get(key)).size();
        }
        holder.titleText.setText(getString(R.string.all_publication) + " (" + totalCount + ")");
        // Returning here stops row 0 from reaching the lookups below, which use position - 1 and
        // would ask for index -1.
        return view;
      }

      // Rows from 1 onward are ticked when their key equals selectedItem. Otherwise the text is
      // white87 if the app-wide night mode is yes, and black if not.
      if (keys.get(position -1).equals(selectedItem)) {
        holder.checkIcon.setVisibility(View.VISIBLE);
        holder.titleText.setTextColor(getResources().getColor(R.color.magColor));
      } else {
        holder.checkIcon.setVisibility(View.GONE);
        if (AppCompatDelegate.getDefaultNightMode() ==  AppCompatDelegate.MODE_NIGHT_YES) {
          holder.titleText.setTextColor(getResources().getColor(R.color.white87));
        } else {
          holder.titleText.setTextColor(getResources().getColor(R.color.black));
        }
      }

			// Key B holding a one-element list is shown as "B (1)".
			holder.titleText.setText(keys.get(position - 1) + " (" + ((ArrayList)filterMap.get(keys.get(position - 1))).size() + ")");

			return view;
		}
	}

}
