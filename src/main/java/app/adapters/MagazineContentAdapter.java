/*
 * Lays out magazine covers in a grid whose cell size is fixed when the adapter is built, and opens
 * a magazine's issue screen when its card is tapped. The constructor reads screen_type and
 * orientation to pick a column count and spacing, then derives itemWidth and itemHeight. Every
 * MagazineViewHolder applies that size to its cover and gold-icon frame. bindMagazine fills a
 * holder from the MagData at its position and attaches a MagazineClickListener. That listener
 * records analytics, reads user details from MagazineDatabase and starts IssueActivityNew. Cover
 * loads go through ImageLoader, and their Glide requests are cleared when a holder is recycled.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineContentAdapter extends RecyclerView.Adapter {
    private ImageLoader imageLoader;
    /**
     * These values are used as cell spacing in dp, not as item counts. Because they are static and
     * not final, a change affects every adapter constructed afterwards.
     */
    public static int PAGE_SIZE_SMALL = 10;
    public static int PAGE_SIZE_MEDIUM = 10;
    public static int PAGE_SIZE_LARGE = 15;
    private Context context;
    /**
     * The constructor replaces this with the caller's list, so addMagazines and clearMagazines
     * change that same list.
     */
    private List magazines = new ArrayList<>();
    private boolean loading;
    private CdnUrls urlHelper;
    private DisplayMetrics displayMetrics;
    private int itemWidth;
    private int itemHeight;
    private String categoryName;
    private String libraryId = "";

    /**
     * The parameter is an Activity because the display metrics come from its window manager.
     */
    public MagazineContentAdapter(Activity context, List magazines, String categoryName, String libraryId) {
        this.context = context;
        this.magazines = magazines;
        loading = false;
        imageLoader = new ImageLoader(context);
        urlHelper = new CdnUrls(context);
        this.categoryName = categoryName;

        // get screen width
        displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The defaults of 2 columns and 0 spacing stay in effect for any screen_type other than
        // "1", "2" or "3".
        int numRowItems = 2;
        int pageSize = 0;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            numRowItems = 2;
            pageSize = PAGE_SIZE_SMALL;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numRowItems = 3;
            } else {
                numRowItems = 5;
            }
            pageSize = PAGE_SIZE_MEDIUM;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numRowItems = 4;
            } else {
                numRowItems = 6;
            }
            pageSize = PAGE_SIZE_LARGE;
        }
        // Example: screen_type "2" in portrait gives 3 columns and 10 dp spacing. At density 2
        // that is 20 px, so padding is 20 × 4 = 80. On a 1080 px wide screen, itemWidth is (1080 −
        // 80) / 3 = 333 and itemHeight is 333 / 0.76666 ≈ 434.
        int cellSpacing = dpToPx(pageSize);
        // There is one gap per column plus one more, so both outer edges are counted.
        int totalPadding = cellSpacing * (numRowItems + 1);
        itemWidth = (displayMetrics.widthPixels - totalPadding) / numRowItems;
        itemHeight = (int) (itemWidth / 0.76666);
        this.libraryId = libraryId;
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    /**
     * Appends to the shared list and redraws every row.
     */
    public void addMagazines(List newMagazines) {
        magazines.addAll(newMagazines);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list. Unlike addMagazines, it sends no change notification itself.
     */
    public void clearMagazines() {
        magazines.clear();
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 is 27.5, giving 28.
     */
    public int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    public void bindMagazine(MagazineViewHolder magazineViewHolder, int position) {
        final MagData magazine = (MagData) magazines.get(position);
        // Only the exact string "1" shows the gold icon. The else branch resets holders that
        // showed it for an earlier magazine.
        if (magazine.getIsGold().equals("1")) {
            magazineViewHolder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            magazineViewHolder.goldIcon.setVisibility(View.GONE);
        }

        magazineViewHolder.magazineNameText.setText(magazine.getMagName());

        String imagePath = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());
        imageLoader.loadImageNoFade(imagePath, magazineViewHolder.coverImage);

        // A new listener is created on each bind and carries this magazine's id, name and data.
        magazineViewHolder.cardView.setOnClickListener(new MagazineClickListener(magazine.getObjectID(), magazine.getMagName(), magazine, context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder magazineViewHolder, int position) {
        bindMagazine((MagazineViewHolder) magazineViewHolder, position);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseCover((MagazineViewHolder) holder);
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magazine_content_item, parent, false);

        return new MagazineViewHolder(view);
    }

    /**
     * Clears any Glide load on the cover so a recycled holder neither keeps nor later receives the
     * previous magazine's image. Failures are only logged. The method ends by calling the base
     * onViewRecycled.
     */
    public void releaseCover(MagazineViewHolder magazineViewHolder) {
        if (magazineViewHolder != null) {
            final ImageView coverImage = magazineViewHolder.coverImage;
            if (coverImage != null) {
                try {
                    Glide.with(context).clear(coverImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onViewRecycled(magazineViewHolder);
    }


    /**
     * The holder is an inner class so that it reads the outer itemWidth and itemHeight when it is
     * created.
     */
    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView magazineNameText;
        ImageView goldIcon;
        ImageView coverImage;

        MagazineViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.cv);
            magazineNameText = (TextView) view.findViewById(R.id.magazineName);
            coverImage = (ImageView) view.findViewById(R.id.magazineImg);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.goldIconLayout);
            goldIcon = (ImageView) view.findViewById(R.id.imageView_Mag_Gold_Icon);
            // One LayoutParams object sizes both the cover and the gold-icon frame, so both match
            // the grid cell.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            coverImage.setLayoutParams(imageParams);
            frameLayout.setLayoutParams(imageParams);

        }
    }

    public class MagazineClickListener implements View.OnClickListener {

        private String magazineId;
        private MagData magazine;
        private String magazineName;
        private Context context;

        public MagazineClickListener(String magazineId, String magazineName, MagData magazine, Context context) {
            this.magazineId = magazineId;
            this.magazine = magazine;
            this.context = context;
            this.magazineName = magazineName;
        }

        @Override
        public void onClick(View v) {
            // The category engagement is tracked only when a category name was given to the
            // adapter.
            if (categoryName != null) {
                HashMap<String, String> engagement_prop = new HashMap<String, String>();
                engagement_prop.put("OS", "Android");
                engagement_prop.put("Engagement", "CP - " + categoryName + " - Magazine Click");
                engagement_prop.put("Page", "Category Page");
                engagement_prop.put("Landing Page", "Magazine Page");
                AppUtils.trackEngagement(MagazineContentAdapter.this.context, engagement_prop);
            }
            // Sets the "purchase" preference to 1 before the issue screen opens.
            UserPrefs.getInstance(MagazineContentAdapter.this.context).putInt("purchase", 1);
            Intent intent = new Intent(MagazineContentAdapter.this.context, IssueActivityNew.class);
            intent.putExtra("magazine_id", magazineId);
            intent.putExtra("libraryId", libraryId);
            intent.putExtra("magazine_name", magazineName);
            // The database is opened only to read user details, and closed again before the
            // analytics call that uses them.
            MagazineDatabase objDatabaseHelper = new MagazineDatabase(context);
            objDatabaseHelper.openDatabase();
            UserDetails userDetails = objDatabaseHelper.getUserDetails();
            objDatabaseHelper.close();

            // The event is recorded as "card_click" before the activity starts. The magazine id
            // appears both as the object id and as a separate field.
            UtilsKt.trackDataItem(MagazineContentAdapter.this.context, UserPrefs.getInstance(MagazineContentAdapter.this.context).getEventSection(), new AnalyticsModel(magazine.getObjectID(), magazine.getMagName(), "", "", "magazine", magazine.getAgeRat(), "0", String.valueOf(magazineId), "", UtilsKt.getCurrentSection(), null, null, null, null, null, null), userDetails, "card_click", true);
            MagazineContentAdapter.this.context.startActivity(intent);

        }
    }

}
