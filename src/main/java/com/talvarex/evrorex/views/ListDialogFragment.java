/*
 * Shows a titled list of strings in a dialog and reports the tapped row to an optional listener.
 * The constructor stores the context, items and title. onCreateView inflates the layout and sets
 * the title. onActivityCreated then builds a StringListAdapter over the same items and registers
 * this fragment as the click handler. A click dismisses the dialog before the listener gets the
 * row position and its string.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class ListDialogFragment extends DialogFragment
		implements AdapterView.OnItemClickListener {
	private OnItemSelectedListener listener;

	private ListView listView;
	private TextView titleView;
	private Context context;
	private String[] items;

	private String title;

	public ListDialogFragment(Context context, String[] items, String title) {
		this.context = context;
		this.items = items;
		this.title = title;
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int position, String item);
	}

	public void setSelectionListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so listView is already set. items must be non-null because the
		// adapter reads its length.
		StringListAdapter adapter = new StringListAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.custom_sort_list,null,false);

		listView = root.findViewById(R.id.listView1);
		titleView = (TextView) root.findViewById(R.id.dialogtitle);

		// requestFeature has to run before the window content is set, so it happens while the view
		// is built. The layout's own dialogtitle view shows the title instead.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		titleView.setText(title);
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		return root;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The dialog is dismissed before the listener runs. The position indexes straight into
		// items, so tapping the third row passes 2 and items[2].
		dismiss();
		if (listener != null) {
			listener.onItemSelected(position, items[position]);
		}

	}

	public class StringListAdapter extends BaseAdapter {
		class ViewHolder {
			private TextView titleText;
		}

		int itemWidth;
		private Context context;
		private LayoutInflater inflater;
		private String[] items;
		private AbsListView.LayoutParams layoutParams;

		public StringListAdapter(Context context, String[] items) {
			// Takes its context from the hosting activity for the inflater and the screen size.
			this.context = getActivity();
			this.inflater = LayoutInflater.from(this.context);
			this.items = items;
			itemWidth = AppUtils.getScreenSize(this.context).x-0;
			layoutParams = new AbsListView.LayoutParams(itemWidth,
					(int) AppUtils.scaleToDensity(60, this.context));
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the string. onItemClick reads the text from items
			// directly.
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
			// A row is inflated only when none can be recycled. Its ViewHolder is stored as the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				view = inflater.inflate(R.layout.custom_sort_list_item, null);

				holder = new ViewHolder();

				holder.titleText = (TextView) view
						.findViewById(R.id.sortfilterItemTxtView);

				holder.titleText.setText(items[position]);			
				view.setTag(holder);
				return view;
			} else {
				view = convertView;
				// Recycled rows reuse the tagged holder and only get new text.
				holder = (ViewHolder) view.getTag();
				holder.titleText.setText(items[position]);
			}

			return view;
		}

	}

}
