/*
 * Lays out magazine covers in a grid. The cell size is computed once from the screen width, a
 * per-screen-type column count and gap, and the current orientation. Binding fills in the title,
 * thumbnail and gold badge, and attaches a click listener that records engagement and analytics
 * events and then opens the issue screen for that magazine. The adapter holds the caller's list
 * itself, so additions and clears act on that list. A local database is opened on the first bind
 * to supply the user details sent with click analytics.
 */
package app.evrivo;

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

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter {
    /**
     * Gap between cells in dp for each screen type. These are public and mutable, so a change made
     * before construction alters the computed size.
     */
    public static int SCREEN_TYPE_1_COLUMNS = 10;
    public static int SCREEN_TYPE_2_COLUMNS = 10;
    public static int SCREEN_TYPE_3_COLUMNS = 15;
    /**
     * Created by computeItemSize in the constructor and shared by every cover view, so all covers
     * get the same fixed size.
     */
    private FrameLayout.LayoutParams itemLayoutParams;
    private int itemWidth, itemHeight;
    private DisplayMetrics displayMetrics;
    private List magazines = new ArrayList();
    private ImageLoader imageLoader;
    private Context context;
    private CdnUrls sessionTracker;
    private SearchView searchView;
    private MagazineDatabase database;

    public MagazineAdapter(Context context, Fragment fragment, List magazines, SearchView searchView) {
        this.context = context;
        imageLoader = new ImageLoader(fragment);
        sessionTracker = new CdnUrls(context);
        this.magazines.clear();
        // The field refers to the caller's list rather than a copy, so clear and addMagazines
        // modify the caller's list too.
        this.magazines = magazines;
        this.searchView = searchView;
        // Must run before any view holder is created, since holders read itemLayoutParams in their
        // constructor.
        computeItemSize(this.context);

    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    public void clear() {
        // Does not notify RecyclerView, so the caller has to refresh the view after clearing.
        magazines.clear();
    }

    public float dpToPx(int gap_dp) {
        // Converts using the screen density: 10 dp at density 3.0 gives 30 px.
        return gap_dp * context.getResources().getDisplayMetrics().density;
    }

    public void bindMagazine(MagazineViewHolder holder, final int position) {
        holder.titleView.setText(((MagData) magazines.get(position)).getMagName());
        imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((MagData) magazines.get(position)).getNew_imgPath()), holder.coverView);
        // The database is opened once and reused by later binds. userDetails stays null if opening
        // fails, and the click listener gets null.
        if (database == null) {
            // A null result means the open is tried again on the next bind.
            database = new MagazineDatabase(context).openDatabase();
        }
        UserDetails userDetails = null;
        if (database != null) {
            // User details are read again on every bind, and the listener keeps the value read at
            // bind time.
            userDetails = database.getUserDetails();
        }
        // The listener captures the position at bind time and looks the magazine up again by that
        // position when clicked.
        holder.cardView.setOnClickListener(new MagazineClickListener(((MagData) magazines.get(position)).getObjectID(), position, userDetails, context));
        // Only the exact string "1" shows the gold badge; getIsGold must not be null.
        if (((MagData) magazines.get(position)).getIsGold().equals("1")) {
            holder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goldIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.evrivo_adapter, parent, false);
        return new MagazineViewHolder(view);
    }

    public void computeItemSize(Context context) {
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Defaults of 2 per row and no gap apply when screen_type matches none of 1, 2 or 3.
        int itemsPerRow = 2;
        int gap_dp = 0;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            itemsPerRow = 2;
            gap_dp = MagazineAdapter.SCREEN_TYPE_1_COLUMNS;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                itemsPerRow = 3;
            }else{
                itemsPerRow = 5;
            }
            gap_dp = MagazineAdapter.SCREEN_TYPE_2_COLUMNS;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
                itemsPerRow = 4;
            }else{
                itemsPerRow = 6;
            }
            gap_dp = MagazineAdapter.SCREEN_TYPE_3_COLUMNS;
        }
        // One gap per column plus one more, so gaps sit on both outer edges and between every pair
        // of cells.
        int itemPerRow = itemsPerRow + 1;
        float totalGapForOrientation = dpToPx(gap_dp) * itemPerRow;
        // Example: screen type 1 on a 1080 px wide screen at density 2.625 gives gaps of 26.25 px
        // x 3 = 78.75 px. The width is (1080 - 78.75) / 2 = 500 px after truncation, and the
        // height is 500 / 0.7692 = 650 px.
        itemWidth = (int) ((displayMetrics.widthPixels - totalGapForOrientation) / itemsPerRow);
        // Dividing by 0.7692 makes every cover taller than it is wide.
        itemHeight = (int) ((double) itemWidth / 0.7692);
        itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MagazineViewHolder holder = (MagazineViewHolder) viewHolder;
        bindMagazine(holder, position);
    }

    public void addMagazines(List magazines, SearchView searchView) {
        // Appends to the shared list and redraws every row. The search view is replaced, so later
        // clicks check the new view's query.
        this.magazines.addAll(magazines);
        this.searchView = searchView;
        notifyDataSetChanged();
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        ImageView coverView, goldIcon;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.sm_cv);
            titleView = itemView.findViewById(R.id.sm_magazineName);
            coverView = itemView.findViewById(R.id.sm_magazineImg);
            goldIcon = itemView.findViewById(R.id.sm_imageView_Mag_Gold_Icon);

            // Only the cover image gets the computed size; the card and title keep their layout
            // sizes.
            if (itemLayoutParams != null) {
                coverView.setLayoutParams(itemLayoutParams);
            }
        }
    }

    class MagazineClickListener implements View.OnClickListener {
        private String magazineId;
        private int position;
        private UserDetails userDetails;
        private Context context;

        public MagazineClickListener(String magazineId, int position, UserDetails userDetails, Context context) {
            this.magazineId = magazineId;
            this.position = position;
            this.userDetails = userDetails;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // A non-empty search query marks the click as a search engagement; otherwise it counts
            // as a plain magazine click.
            if (searchView != null && !searchView.getQuery().toString().equalsIgnoreCase("")) {

                HashMap<String, String> props = new HashMap<>();
                props.put("OS", "Android");
                props.put("Landing Page", "Magazine Page");
                props.put("Engagement", "SRZ - Search");
                props.put("Page", "SRZ Page");
                AppUtils.trackEngagement(MagazineAdapter.this.context, props);
            } else {
                HashMap<String, String> props = new HashMap<>();
                props.put("OS", "Android");
                props.put("Landing Page", "Magazine Page");
                props.put("Engagement", "SRZ - Magazine Click");
                props.put("Page", "SRZ Page");
                AppUtils.trackEngagement(MagazineAdapter.this.context, props);
            }

            MagData magData = (MagData) magazines.get(position);
            magData.getCat().contains("154");
            // The event section is stored first because the analytics call below reads it back
            // from the same preferences.
            UserPrefs.getInstance(MagazineAdapter.this.context).setEventSection(AppConstants.EVENT_SECTION);

            // The position is sent as a string, counted from zero.
            UtilsKt.trackDataItemWithPage(context,
                    UserPrefs.getInstance(context).getEventSection(),
                    new AnalyticsModel(magData.getObjectID(), magData.getMagName(), "", "", "magazine",
                            magData.getAgeRat(), "0", String.valueOf(position), "", UtilsKt.getCurrentSection(),
                            null, null, null, null, null, null),
                    userDetails, "card_click", true, "srz");
            Intent magazineIntent = new Intent(MagazineAdapter.this.context, IssueActivityNew.class);
            // The issue screen receives the magazine id and a true fromSRZ flag.
            magazineIntent.putExtra("magazine_id", magazineId);
            magazineIntent.putExtra("fromSRZ", true);
            MagazineAdapter.this.context.startActivity(magazineIntent);
        }
    }
}
