/*
 * Shows a titled list of strings in a dialog, ticks and colours the row whose text equals
 * selectedItem, and reports a tap to an optional listener. Items, title and selection come from
 * the constructor or are restored from saved state in onCreate. onCreateView inflates the layout
 * and sets the title. onActivityCreated then builds a SingleChoiceAdapter over the current values.
 * A tap dismisses the dialog and passes the position and its string to the listener.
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

public class SingleChoiceDialogFragment extends DialogFragment
		implements AdapterView.OnItemClickListener {
	private OnChoiceSelectedListener listener;

	private ListView listView;
	private TextView titleView;
	private Context context;
	private String[] items;
  String selectedItem;

  private String title;

	public SingleChoiceDialogFragment(Context context, String[] items, String title, String selectedItem) {
		this.context = context;
		this.items = items;
		this.title = title;
		this.selectedItem = selectedItem;
	}

	/**
	 * The system rebuilds the dialog through this constructor; onCreate then restores items, title
	 * and selectedItem.
	 */
	public SingleChoiceDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only items, title and selectedItem are saved. The listener is not part of the state, so
		// a recreated dialog reports taps only after setSelectionListener is called again.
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

	public interface OnChoiceSelectedListener {
		public void onItemSelected(int position, String item);
	}

	public void setSelectionListener(OnChoiceSelectedListener listener) {
		this.listener = listener;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built here rather than in onCreateView. By now onCreate has restored items and
		// selectedItem, and listView exists.
		SingleChoiceAdapter adapter = new SingleChoiceAdapter(context, items, selectedItem);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.custom_sort_list,null,false);

		listView = root.findViewById(R.id.listView1);
		titleView = (TextView) root.findViewById(R.id.dialogtitle);

		// requestFeature has to run before the window content is set. The layout's dialogtitle
		// view shows the title instead.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		titleView.setText(title);
		setCancelable(true);
		getDialog().setCanceledOnTouchOutside(true);

		return root;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The dialog is dismissed first. The position indexes straight into items, so the second
		// row passes 1 and items[1].
		dismiss();
		if (listener != null) {
			listener.onItemSelected(position, items[position]);
		}

	}

	public class SingleChoiceAdapter extends BaseAdapter {
		class ViewHolder {
			private TextView titleText;
			private ImageView checkIcon;
		}

		int itemWidth;
		private Context context;
		private LayoutInflater inflater;
		private String[] items;
    String selectedItem;
		private AbsListView.LayoutParams layoutParams;

		public SingleChoiceAdapter(Context context, String[] items, String selectedItem) {
			// Takes its context from the hosting activity for inflating rows and measuring the
			// screen.
			this.context = getActivity();
			this.inflater = LayoutInflater.from(this.context);
			this.items = items;
			itemWidth = AppUtils.getScreenSize(this.context).x-0;
			layoutParams = new AbsListView.LayoutParams(itemWidth,
					(int) AppUtils.scaleToDensity(60, this.context));
			this.selectedItem = selectedItem;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the string. Callers read items themselves.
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
			// New rows cache their two views in a tagged ViewHolder. Both new and recycled rows
			// then go through the styling below.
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
			
      // The selection is matched by text, so every row whose string equals selectedItem is ticked.
      // A null selectedItem leaves every row unselected. Each item must be non-null.
      if (items[position].equals(selectedItem)) {
        holder.checkIcon.setVisibility(View.VISIBLE);
        holder.titleText.setTextColor(getResources().getColor(R.color.magColor));
      } else {
        // The tick and colour are reset on the else path, so a recycled row never keeps an earlier
        // selection.
        holder.checkIcon.setVisibility(View.GONE);
        // getDefaultNightMode reports only the app-wide setting. Unselected text is white87 when
        // night mode is set to yes, and black in every other mode, including follow-system.
        if (AppCompatDelegate.getDefaultNightMode() ==  AppCompatDelegate.MODE_NIGHT_YES) {
          holder.titleText.setTextColor(getResources().getColor(R.color.white87));
        } else {
          holder.titleText.setTextColor(getResources().getColor(R.color.black));
        }
      }
			holder.titleText.setText(items[position]);

			return view;
		}

	}

}
