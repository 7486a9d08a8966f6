/*
 * Shows purchased magazines as a grid of cover cards, filters them by name, and opens a magazine's
 * issue screen when its cover is tapped. The constructor sizes the cards once from the screen
 * width and the screen_type resource, and each holder reuses those layout params. Two lists back
 * the adapter: allPurchases is the source, and visiblePurchases is the filter's result, which
 * every bind and click reads. After each filter pass the owning fragment is told to show either
 * its empty state or the list.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.fragment.PurchasesFragment;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchasedMagazineAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Unfiltered source list, searched by every filter pass; setPurchases replaces it.
     */
    private ArrayList allPurchases;
    /**
     * List that is actually displayed; it is the same object as allPurchases until a filter
     * publishes a narrower result.
     */
    private ArrayList visiblePurchases;
    private ImageLoader imageLoader;
    private CdnUrls urlBuilder;
    PurchasesFragment purchasedFragment;
    /**
     * Built once in computeItemSize and shared by every holder, so all covers and badges get the
     * same pixel size.
     */
    private FrameLayout.LayoutParams cardLayoutParams;
    private int itemWidth;
    private int itemHeight;


    /**
     * The context must be an Activity, because both computeItemSize and the click handler cast it.
     * Card size is computed only here, so a later orientation change is reflected only when a new
     * adapter is built.
     */
    public PurchasedMagazineAdapter(Context context, Fragment fragment, ArrayList purchases, PurchasesFragment purchasedFragment) {
        this.context = context;
        this.purchasedFragment = purchasedFragment;
        this.allPurchases = purchases;
        this.visiblePurchases = purchases;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(fragment);
        urlBuilder = new CdnUrls(context);
        computeItemSize();
    }

    /**
     * Splits the screen width into gridCount columns, leaving a pageSize gap before, between and
     * after them. For example, with a gap of 30 px and 2 columns on a 1080 px screen, the gaps
     * total 90 px, itemWidth is (1080 - 90) / 2 = 495 and itemHeight is 495 / 0.7692, about 643.
     * If screen_type matches none of "1", "2" or "3", the grid keeps 2 columns with no gaps.
     */
    private void computeItemSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int gridCount = 2;
        int pageSize = 0;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            pageSize = MagazineContentAdapter.PAGE_SIZE_SMALL;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            gridCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
            pageSize = MagazineContentAdapter.PAGE_SIZE_MEDIUM;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            gridCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;
            pageSize = MagazineContentAdapter.PAGE_SIZE_LARGE;
        }
        // There are gridCount + 1 gaps, one at each edge and one between each pair of columns.
        float combinedWidth = dpToPx(pageSize) * (gridCount + 1);
        itemWidth = (int) ((displayMetrics.widthPixels - combinedWidth) / gridCount);
        itemHeight = (int) (itemWidth / 0.7692);
        cardLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    }

    @Override
    //Returns a filter that matches purchases by magazine name
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                ArrayList filteredList = new ArrayList<Purchases>();
                String charString = charSequence.toString();
                // An empty query returns the full source list itself, so clearing the search
                // restores every purchase.
                if (charString.isEmpty()) {
                    filteredList = allPurchases;
                } else {
                    for (Purchases magazine : (ArrayList<Purchases>) allPurchases) {
                        // Case-insensitive substring match, so "vo" matches a magazine name such
                        // as "Vogue".
                        if (magazine.getMagName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(magazine);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result, redraws, and then switches the fragment between its empty
                // view and the list based on the result size.
                if (null != filterResults.values) {
                    visiblePurchases = (ArrayList<Purchases>) filterResults.values;
                    notifyDataSetChanged();
                    if (visiblePurchases.size() == 0)
                        purchasedFragment.showEmptyState();
                    else
                        purchasedFragment.showRecyclerList();
                }
            }
        };
    }



    @Override
    public int getItemCount() {
        return visiblePurchases.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one card, forcing the cover and the gold badge to the shared card size so the badge
     * overlays the full cover area.
     */
    private class MagazineViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView goldBadge;
        private TextView nameText;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.img);
            coverImage.setAdjustViewBounds(true);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            goldBadge = (ImageView) itemView.findViewById(R.id.mag_Gold);
            goldBadge.setAdjustViewBounds(true);
            goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
            nameText = (TextView) itemView.findViewById(R.id.home_grid_mag_name);
            nameText.setSelected(true);
            coverImage.setLayoutParams(cardLayoutParams);
            goldBadge.setLayoutParams(cardLayoutParams);
        }
    }

    /**
     * Converts dp to px
     */
    public int dpToPx(int sizeInDp) {
        // Scales by screen density and rounds, so 8 dp at density 2.625 gives 21 px.
        float scale = context.getResources().getDisplayMetrics().density;
        int dpAsPixels = Math.round(sizeInDp * scale);
        return dpAsPixels;
    }

    /**
     * Resets any active filter, because both lists point to the new data.
     */
    public void setPurchases(ArrayList purchases){
        this.allPurchases = purchases;
        this.visiblePurchases = purchases;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        MagazineViewHolder viewHolder = (MagazineViewHolder) holder;

        viewHolder.nameText.setText(((Purchases) visiblePurchases.get(position)).getMagName());
        // The cover URL is built from the magazine id of the item at this position in the visible
        // list.
        imageLoader.loadImageDataCached(urlBuilder.magazineCoverUrl(((Purchases) visiblePurchases.get(position)).getMagId()), viewHolder.coverImage, 1);

        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Landing Page", "Magazine");
                eventValue.put("Section", "Purchased");
                eventValue.put("Page", "My Collections");
                // The tap is logged as a Purchased/My Collections engagement before navigation.
                AppUtils.trackEngagement(context, eventValue);

                // Clears this preference before the issue screen opens.
                UserPrefs.getInstance(context).setBoolean("collection_store_instance", false);

                Intent intent = new Intent(context, IssueActivityNew.class);
                // The id is passed as a string, and the request code 104 lets the hosting Activity
                // recognise the result in onActivityResult.
                intent.putExtra("magazine_id", "" + ((Purchases) visiblePurchases.get(position)).getMagId());
                intent.putExtra("geoBlock", false);
                ((Activity) context).startActivityForResult(intent, 104);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each card is inflated without a parent, so the cover size comes from the shared layout
        // params rather than from parent-based layout params.
        View itemView = inflater.inflate(R.layout.purchasescreen, null);
        return new MagazineViewHolder(itemView);
    }
}
