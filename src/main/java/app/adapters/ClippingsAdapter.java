/*
 * Shows clippings in a RecyclerView. Each row has a saved-on date, its notes, an image and click
 * targets that report to a ClippingsListener. The constructor copies the given list into
 * displayedClippings and keeps the list itself in allClippings. The Filter from getFilter scans
 * allClippings for notes containing the query, ignoring case, and publishes the matches as the new
 * displayedClippings. Bind and click positions index displayedClippings, so a click reports the
 * clip currently shown in that row. After each published result the listener also learns whether
 * any row is left.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Clippings;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Filterable list of clippings. allClippings holds the caller's list; displayedClippings holds
 * what is shown and what positions refer to, but for the menu's position, which indexes
 * allClippings.
 */
public class ClippingsAdapter extends RecyclerView.Adapter implements Filterable {
  /**
   * Starts empty and is filled by the constructor, then swapped for each list a filter publishes.
   * replaceItems and removeClipping change whichever list it holds at that moment.
   */
  private ArrayList<Clippings> displayedClippings = new ArrayList<>();
  private ArrayList<Clippings> allClippings;
  private ClippingsListener listener;
  private ImageLoader imageLoader;
  private Context context;
  private String searchQuery = "";

  // ---------------------------------------------------------------
  // Public constructor
  // ---------------------------------------------------------------

  public ClippingsAdapter(Context context, Fragment fragment, ArrayList clippings, ClippingsListener listener) {
    super();
    allClippings = clippings;
    // Copying here keeps the shown list separate from the caller's list, so clearing it in
    // replaceItems does not empty allClippings.
    displayedClippings.addAll(clippings);

    this.context = context;
    // The ImageLoader is built from the fragment, while inflation and resources use context.
    imageLoader = new ImageLoader(fragment);
    this.listener = listener;
  }

  // ---------------------------------------------------------------
  // Filtering logic
  // ---------------------------------------------------------------

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        List< Clippings> filteredClippings = new ArrayList<>();
        String searchString = constraint.toString();
        if(searchString.isEmpty()) {
          // An empty query publishes a copy of allClippings, so clearing the shown list in
          // replaceItems leaves the caller's list whole.
          filteredClippings = new ArrayList<>(allClippings);
        } else {
          for(Clippings clipping: allClippings) {
            // This is a case-insensitive substring match: query "Gold" matches notes "golden age",
            // while "gilt" does not. The query is lowercased again for each clip.
            if(clipping.getNotes().toLowerCase().contains(searchString.toLowerCase())) {
              filteredClippings.add(clipping);
            }
          }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredClippings;

        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        if(filterResults.values != null) {
          // displayedClippings is replaced by reference with the published list, which is never
          // allClippings itself.
          displayedClippings = (ArrayList) filterResults.values;
          notifyDataSetChanged();

          // After each publish the listener learns whether any row remains, for example false when
          // a query matches no notes.
          if(listener != null)
            listener.onHasItemsChanged(displayedClippings.size() != 0);
        }
      }
    };
  }

  // ---------------------------------------------------------------
  // Adapter overrides
  // ---------------------------------------------------------------

  @Override
  public int getItemCount() {
    return displayedClippings.size();
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Copies items into whatever list displayedClippings holds at the moment. After a non-empty
   * search, that is the filter's result list, not allClippings.
   */
  public void replaceItems(List items) {
    displayedClippings.clear();
    displayedClippings.addAll(items);
    notifyDataSetChanged();
  }

  /**
   * Removes the first equal element from the shown list only. allClippings keeps it, so an empty
   * search shows it again. No change notification is sent from this method.
   */
  public void removeClipping(Clippings clipping) {
    displayedClippings.remove(clipping);
    
  }
  
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    
    final ClippingViewHolder viewHolder = (ClippingViewHolder) holder;
    // A getAd value that is not a number throws, and the exception is caught and logged. The
    // notes, image and click handlers below still bind.
    try {
      // getAd is read as seconds and scaled to milliseconds; for example "60" becomes 60000 ms.
      // The date is formatted as full month name, two-digit day and four-digit year in the default
      // locale.
      DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(Long.parseLong(displayedClippings.get(position).getAd()) * 1000L);
      viewHolder.dateText.setText(context.getResources().getString(R.string.saved_on) + " " + dateFormat.format(cal.getTime()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    viewHolder.descriptionText.setText(displayedClippings.get(position).getNotes());
    viewHolder.descriptionText.setTextSize(15f);
    viewHolder.dateText.setTextSize(13f);
    // The image address is a fixed base followed by mid, iid and cid separated by slashes, ending
    // in .jpg.
    String imgPath = "http://clips.cdn.example/app/clip/" + displayedClippings.get(position).getMid() + "/" + displayedClippings.get(position).getIid() + "/" + displayedClippings.get(position).getCid() + ".jpg";
    imageLoader.loadImageNoFade(imgPath, viewHolder.clipImage);
    // Each handler captures this bind's position and looks the clip up in displayedClippings only
    // when clicked.
    viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        HashMap<String, String> engagement_prop = new HashMap<>();
        engagement_prop.put("OS", "Android");
        engagement_prop.put("Engagement", "MC - Clips - Click");
        engagement_prop.put("Page", "My Collections Page");
        engagement_prop.put("Landing Page", "Clips");
        AppUtils.trackEngagement(context, engagement_prop);
        listener.onClipClick(displayedClippings.get(position));
      }
    });
    viewHolder.clipMenuIcon.setOnClickListener(new View.OnClickListener() {
      // indexOf compares by equals and returns the first match, so if equal clips exist in
      // allClippings the first one's index is reported.
      public void onClick(View view) {
      // The listener indexes the caller's list with this position, also while a search narrows
      // what is shown.
      listener.onMenuClicked(view, allClippings.indexOf(displayedClippings.get(position)));
      }
    });
    // Records the delete engagement, then hands the shown clip to the listener. Nothing is removed
    // from either list here.
    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        HashMap<String, String> engagement_prop = new HashMap<>();
        engagement_prop.put("OS", "Android");
        engagement_prop.put("Engagement", "MC - Clips - Delete");
        engagement_prop.put("Page", "My Collections Page");
        AppUtils.trackEngagement(context, engagement_prop);
        listener.onDeleteClipping(displayedClippings.get(position));
      }
    });
    // Hidden on every bind, so the make-public handler below runs only if other code makes this
    // view visible.
    viewHolder.makePublicText.setVisibility(View.GONE);
    viewHolder.makePublicText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        listener.onMakePublic(displayedClippings.get(position));
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.clipping_row, null);
    return new ClippingViewHolder(v);
  }

  /**
   * onHasItemsChanged comes from filtering rather than from a row. onMenuClicked gets an index
   * into allClippings, while the other callbacks get the clip itself.
   */
  public interface ClippingsListener {
    void onClipClick(Clippings clip);
    void onMakePublic(Clippings clip);
    void onDeleteClipping(Clippings clip);
    void onHasItemsChanged(boolean hasItems);

    void onMenuClicked(View view, int position);
  }

  // ---------------------------------------------------------------
  // Internal classes
  // ---------------------------------------------------------------

  private class ClippingViewHolder extends RecyclerView.ViewHolder {
    private ImageView clipImage;
    private TextView descriptionText;
    private TextView dateText;
    private TextView deleteButton;
    private TextView makePublicText;
    private ImageView clipMenuIcon;
    private LinearLayout parentLayout;

    // ---------------------------------------------------------------
    // Public constructor
    // ---------------------------------------------------------------

    public ClippingViewHolder(View view) {
      super(view);
      clipImage = (ImageView) view.findViewById(R.id.mImgClipping);
      descriptionText = (TextView) view.findViewById(R.id.mTxtClippingDesc);
      dateText = (TextView) view.findViewById(R.id.mTxtClippingDate);
      deleteButton = (TextView) view.findViewById(R.id.mBtnClipDelete);
      makePublicText = (TextView) view.findViewById(R.id.make_public);
      clipMenuIcon = (ImageView) view.findViewById(R.id.clip_menu);
      parentLayout = (LinearLayout) view.findViewById(R.id.mLinearParentClipRow);
    }
  }
}
