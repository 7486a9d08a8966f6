/*
 * Shows magazines as a grid of equally sized cards that open the issue screen on tap and record
 * analytics for the click. The constructor computes one card size from screen width, screen type
 * and orientation and stores it as layoutParams. Each UnlimitedViewHolder applies those params to
 * its image and gold-icon container. Binding sets the gold icon, name and thumbnail, reads user
 * details from MagazineDatabase and attaches a MagazineClickListener carrying that data. When a
 * holder is recycled, onViewRecycled routes to clearImage so Glide drops the image before the
 * holder is reused.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.MImageView;

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UnlimitedMagazineAdapter extends RecyclerView.Adapter {

    /**
     * These are spacing values in dp per screen type. They are static and shared across instances,
     * so only adapters constructed after a change use the new value.
     */
    public static int columnsType1 = 10;
    public static int columnsType2 = 10;
    public static int columnsType3 = 15;
    private boolean enabled;
    private List magazines = new ArrayList();
    private Context context;
    private ImageLoader imageLoader;
    private String pageSource;
    private CdnUrls imageUrlHelper;
    private int itemWidth, itemHeight;
    private String libraryId = "";
    private DisplayMetrics metrics;
    FrameLayout.LayoutParams layoutParams;

    public UnlimitedMagazineAdapter(Activity context, List magazine, String pageSource, String libraryId) {
        this.context = context;
        // The caller's list is kept by reference in place of the empty default, so addMagazines
        // also appends to that list.
        this.magazines = magazine;
        this.enabled = enabled;
        this.imageLoader = new ImageLoader(context);
        this.imageUrlHelper = new CdnUrls(context);
        this.pageSource = pageSource;

        // Initialize the display metrics for calculating item dimensions
        metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Type "1" gives 2 columns. Type "2" gives 3 in portrait and 5 in landscape, and type "3"
        // gives 4 or 6. Any other value keeps 2 columns with no gap.
        int columnCount = 2;
        int spaces = 0;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            columnCount = 2;
            spaces = columnsType1;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            columnCount = 3;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                columnCount = 3;
            else columnCount = 5;
            spaces = columnsType2;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            columnCount = 4;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                columnCount = 4;
            else columnCount = 6;
            spaces = columnsType3;
        }

        // Spacing stays a float and the width is truncated only at the end. Example: type "2"
        // portrait, density 2, width 1080 makes a 10 dp gap of 20 px and four gaps of 80 px. The
        // width is (1080 - 80) / 3 = 333.33, which becomes 333, and the height is 333 / 0.7692 =
        // 432.9, which becomes 432.
        float allSpacing = dpToPixels(spaces) * (columnCount + 1);
        itemWidth = (int) ((metrics.widthPixels - allSpacing) / columnCount);
        itemHeight = (int) (itemWidth / (0.7692));
        layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        this.libraryId = libraryId;
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    /**
     * The new items are appended, and because no range notification is sent, all visible cards are
     * rebound.
     */
    public void addMagazines(List magazines) {
        this.magazines.addAll(magazines);
        notifyDataSetChanged();
    }

    public float dpToPixels(int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    /**
     * The gold check calls equals on getIsGold, so that value must be non-null. A database is
     * opened on every bind to fetch user details. If openDatabase returns null, usrObj stays null
     * and is handed to the click listener as null.
     */
    public void bindMagazine(UnlimitedViewHolder holder, int position) {
        MagData magazine = (MagData) magazines.get(position);

        if (magazine.getIsGold().equals("1")) {
            holder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goldIcon.setVisibility(View.GONE);
        }

        holder.magazineName.setText(magazine.getMagName());
        String url = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());

        imageLoader.loadImageNoFade(url,holder.magazineImage);
        UserDetails usrObj=null;
        MagazineDatabase db = new MagazineDatabase(context).openDatabase();
        if(db!=null){
            usrObj = db.getUserDetails();
        }

        // A fresh listener per bind captures this item, its position and the user details, so a
        // reused card never fires for its previous magazine.
        holder.cardView.setOnClickListener(new MagazineClickListener(magazine.getObjectID(),magazine,position,usrObj));
    }

    @Override
    public UnlimitedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unlimited_item, parent, false);
        return new UnlimitedViewHolder(view);
    }

    /**
     * Cancels any pending Glide load and frees the bound image so a late result can't land on a
     * reused card. Errors from Glide are printed and ignored, and the base recycle call still
     * runs.
     */
    public void clearImage(UnlimitedViewHolder viewHolder) {
        if (viewHolder != null) {
            MImageView magazineImage = viewHolder.magazineImage;
            try {
                if (magazineImage != null) {
                    Glide.with(context).clear(magazineImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onViewRecycled(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMagazine((UnlimitedViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        clearImage((UnlimitedViewHolder) holder);
    }

    public class UnlimitedViewHolder extends RecyclerView.ViewHolder {

        TextView magazineName;
        MImageView magazineImage;
        ImageView goldIcon;
        CardView cardView;

        UnlimitedViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            magazineName = (TextView) itemView.findViewById(R.id.magazineName);
            magazineImage = (MImageView) itemView.findViewById(R.id.magazineImg);
            FrameLayout container = (FrameLayout) itemView.findViewById(R.id.goldIconLayout);
            goldIcon = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            // The same LayoutParams object is set on both views of every holder, so all cards
            // share one size.
            magazineImage.setLayoutParams(layoutParams);
            container.setLayoutParams(layoutParams);
        }
    }

    public class MagazineClickListener implements View.OnClickListener {

        private String magazineId;
        private MagData magazine;

        private int position=0;
        private UserDetails usrObj;

        public MagazineClickListener(String magazineId, MagData magazine,int position,UserDetails usrObj) {
            this.magazineId = magazineId;
            this.magazine = magazine;
            this.position=position;
            this.usrObj=usrObj;
        }

        /**
         * The event section is saved first because the card-click record reads it back from
         * preferences. Then one engagement event is sent and the issue screen is started with the
         * id, library id and name. A page-duration event with the lowercased page source ends the
         * click, so pageSource must be non-null.
         */
        @Override
        public void onClick(View view) {
            UserPrefs.getInstance(context).setEventSection(AppConstants.eventSection);
            UtilsKt.trackDataItem(context,UserPrefs.getInstance(context).getEventSection(),
                    new AnalyticsModel(magazineId,magazine.getMagName(),"","","magazine",magazine.getAgeRat(),"0",String.valueOf(position),"",UtilsKt.getCurrentSection(),null,null,null,null,null,null),
                    usrObj,"card_click",true);
            // A magazine counts as a newspaper only when its first category equals "newspaper",
            // ignoring case. A null or empty category list takes the magazine branch.
            if(magazine.getCat()!=null && magazine.getCat().size()>0 && magazine.getCat().get(0).equalsIgnoreCase("newspaper")){
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Engagement", "UP - Newspaper Click");
                eventProperties.put("Page", "Unlimited Page");
                eventProperties.put("Landing Page", "Magazine Page");
                AppUtils.trackEngagement(context,eventProperties);
            }else{
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Engagement", "UP - Magazine Click");
                eventProperties.put("Page", "Unlimited Page");
                eventProperties.put("Landing Page", "Magazine Page");
                AppUtils.trackEngagement(context,eventProperties);
            }
            UserPrefs.getInstance(context).putInt("purchase", 1);
            Intent i = new Intent(context, IssueActivityNew.class);
            i.putExtra("magazine_id", magazineId);
            i.putExtra("libraryId", libraryId);
            i.putExtra("magazine_name", magazine.getMagName());
            context.startActivity(i);

            UtilsKt.trackPageDurationBasic(context,"page_view",usrObj,null,AppConstants.eventSection,
                    true,pageSource.toLowerCase(Locale.getDefault()));
        }
    }
}
