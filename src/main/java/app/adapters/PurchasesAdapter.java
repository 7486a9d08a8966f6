/*
 * Lays out purchased magazines as a grid of fixed-size cover tiles, sized once from the screen
 * width when the adapter is built. The constructor copies the given purchases into its own list,
 * creates the URL helper and image loader, and calls computeItemSize. Every PurchaseViewHolder
 * then applies the resulting layout params to its cover. Each bind sets the name and loads the
 * cached cover. It shows a new badge when the magazine id is in a JSON list saved in preferences,
 * and makes the cover open IssueActivityNew.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchasesAdapter extends RecyclerView.Adapter {

    private List purchases = new ArrayList();
    private Context context;
    private CdnUrls imageUrlHelper;
    private ImageLoader imageLoader;
    private FrameLayout.LayoutParams layoutParams;
    private DisplayMetrics metrics;
    private int itemWidth, itemHeight;
    /**
     * These are per-screen-type spacing values in dp. They are static and shared by every
     * instance, so a change is seen only by later computeItemSize calls.
     */
    public static int columnsType1 = 10;
    public static int columnsType2 = 10;
    public static int columnsType3 = 15;

    /**
     * An Activity is required because computeItemSize casts the context to Activity to read the
     * window's display metrics.
     */
    public PurchasesAdapter(Activity context, Fragment fragment, List purchases) {
        this.context = context;
        this.imageUrlHelper = new CdnUrls(context);

        this.imageLoader = new ImageLoader(fragment);
        this.purchases.addAll(purchases);
        computeItemSize(context);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * This rounds to the nearest pixel, so 10 dp at density 2.625 gives 26 px.
     */
    public  int dpToPixels(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    /**
     * Picks a column count and gap from the screen_type string and the orientation, then divides
     * the screen width among the columns. Example: type "1", density 2, width 1080 gives a 10 dp
     * gap of 20 px, three gaps totaling 60 px, a tile width of (1080 - 60) / 2 = 510 and a height
     * of 510 / 0.7692 = 663. An unknown screen type keeps 2 columns with no gaps.
     */
    public void computeItemSize(Context context) {

        // get screen dimensions
        metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // calculate column count based on screen type and orientation
        int columnCount = 2;
        int spaces = 0;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            columnCount = 2;
            spaces = columnsType1;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            columnCount = 3;
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) columnCount = 3;
            else columnCount = 5;
            spaces = columnsType2;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            columnCount = 4;
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) columnCount = 4;
            else columnCount = 6;

            spaces = columnsType3;
        }

        int allSpacing = dpToPixels(spaces) * (columnCount + 1);
        itemWidth = (metrics.widthPixels - allSpacing) / columnCount;
        itemHeight = (int) (itemWidth / (0.7692));
        layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);

    }
    @Override
    public int getItemCount() {
        return purchases.size();
    }

    /**
     * This empties and refills the adapter's own list, so the caller can keep or reuse
     * newPurchases.
     */
    public void replacePurchases(List newPurchases) {
        purchases.clear();
        purchases.addAll(newPurchases);
        notifyDataSetChanged();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, final int position) {
        PurchaseViewHolder holder = (PurchaseViewHolder) rowHolder;
        holder.purchaseName.setText(((Purchases) purchases.get(position)).getMagName());

        imageLoader.loadImageDataCached(imageUrlHelper.staticMagUrl(((Purchases) purchases.get(position)).getMagId()),holder.coverImage,1);
        // The badge is hidden first so a reused holder never keeps it from an earlier item when
        // the preference is empty.
        holder.newBadge.setVisibility(View.GONE);
        // The saved value is parsed from JSON on every bind. An empty string means there are no
        // new issues and skips the parsing.
        String new_magz = UserPrefs.getInstance(context).getStringWithDefault("newIssues","");

        if(!new_magz.equals("")){

            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> newStringList = gson.fromJson(new_magz, type);


            if(newStringList.contains(((Purchases) purchases.get(position)).getMagId())){
                holder.newBadge.setVisibility(View.VISIBLE);
            }else{
                holder.newBadge.setVisibility(View.GONE);
            }
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Landing Page", "Magazine Page");
                eventProperties.put("Engagement", "MC - Faves - Magazine Click");
                eventProperties.put("Page", "My Collections Page");
                AppUtils.trackEngagement(context,eventProperties);
                // This preference is cleared before the issue screen starts. The id is sent as a
                // string, with from_fav set to true.
                UserPrefs.getInstance(context).setBoolean("collection_store_instance",false);
                Intent i = new Intent(context, IssueActivityNew.class);
                i.putExtra("magazine_id",""+((Purchases) purchases.get(position)).getMagId());
                i.putExtra("from_fav",true);
                context.startActivity(i);
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.purchasescreen,null);
        return new PurchaseViewHolder(rowView);
    }

    private class PurchaseViewHolder extends RecyclerView.ViewHolder {
        private TextView purchaseName;
        private ImageView newBadge,coverImage,goldBadge;

        public PurchaseViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView)itemView.findViewById(R.id.img);
            goldBadge = (ImageView)itemView.findViewById(R.id.mag_Gold);
            purchaseName = (TextView)itemView.findViewById(R.id.home_grid_mag_name);
            newBadge = (ImageView)itemView.findViewById(R.id.new_view);
            // Selecting the name lets it scroll as a marquee if the layout sets that ellipsize
            // mode.
            purchaseName.setSelected(true);
            // layoutParams is set in the constructor before any holder exists, so every cover gets
            // the same computed size.
            if(layoutParams!=null)coverImage.setLayoutParams(layoutParams);
        }
    }
}
