/*
 * Shows related magazines as cards with a thumbnail, a name and a gold badge. A card tap logs an
 * engagement event and opens IssueActivityNew for that magazine, expecting a result. While the
 * context is non-null, the constructors compute one thumbnail size from the screen size, the
 * orientation and the screen_type resource. Each view holder applies that size when it is created,
 * so it must be computed before any holder exists. The context is cast to Activity in several
 * places, so it must be one.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatedMagazinesAdapter4 extends RecyclerView.Adapter {

    /**
     * Refers to the caller's list itself, so addMagazines also grows the caller's list. Elements
     * must be MagData.
     */
    private ArrayList magazines;
    private Context context;

    private DisplayMetrics displayMetrics;
    private CdnUrls imageUrlBuilder;

    /**
     * Default landing page label used by the two-argument constructor and sent with click events.
     */
    private String landingPage = "Magazine Page";
    /**
     * Shared by all holders. It stays null when the context is null, and holders then keep the
     * layout's own thumbnail size.
     */
    private FrameLayout.LayoutParams itemLayoutParams;

    /**
     * Picks the engagement label on click. The default is used by the two-argument constructor.
     */
    private String sourceLabel = "Geo Block";

    public RelatedMagazinesAdapter4(ArrayList magList, Context context) {
        magazines = new ArrayList();
        this.magazines = magList;
        this.context = context;
        displayMetrics = new DisplayMetrics();

        if (context != null) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            updateLayoutParams(context);
        }

        imageUrlBuilder = new CdnUrls(context);
    }

    public RelatedMagazinesAdapter4(ArrayList magList, Context context, String source, String landingpage) {
        magazines = new ArrayList();
        this.magazines = magList;
        this.context = context;
        sourceLabel = source;
        landingPage = landingpage;
        displayMetrics = new DisplayMetrics();

        if (context != null) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            updateLayoutParams(context);
        }

        imageUrlBuilder = new CdnUrls(context);
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }


    /**
     * Appends to the end and redraws every row, not just the new ones.
     */
    public void addMagazines(List mags) {
        magazines.addAll(mags);
        notifyDataSetChanged();
    }


    public void bindMagazine(MagazineViewHolder holder, int position) {
        MagData magazine = (MagData) magazines.get(position);


        // set magazine name in holder
        holder.nameView.setText(magazine.getMagName());
        String url = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());

        //placeholder settings
        RequestOptions aOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(context.getResources().getColor(R.color.place_holder_grey)))
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        Glide.with(context)
                .load(url)
                .apply(aOptions)
                .into(holder.thumbnail);

        // The badge shows only when the flag is exactly "1". Any other string hides it.
        if (magazine.getIsGold().equals("1"))
            holder.goldIcon.setVisibility(View.VISIBLE);
        else
            holder.goldIcon.setVisibility(View.GONE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Landing Page", landingPage);
                // Matching ignores case, so "other magazines" logs "MP - Other Magazines of". A
                // source of "Geo Block" logs "MP - Geo Block - Magazine Click".
                if (sourceLabel != null && !sourceLabel.isEmpty()&& sourceLabel.equalsIgnoreCase("Other Magazines")){
                    map.put("Engagement", "MP - Other Magazines of");
                } else {
                    map.put("Engagement", "MP - "+sourceLabel+" - Magazine Click");

                }
                map.put("Page", "Magazine Page");
                AppUtils.trackEngagement(context, map);

                // When the host is itself an IssueActivityNew, its billing is released before
                // another issue screen is launched over it.
                Activity a = (Activity) context;
                if (a instanceof IssueActivityNew) {
                    ((IssueActivityNew) a).releaseBilling();
                }
                UserPrefs.getInstance(context)
                        .putInt("purchase", 1);
                Intent mIssueIntent = new Intent(context, IssueActivityNew.class);
                // Request code 250 identifies this launch in the host activity's onActivityResult.
                mIssueIntent.putExtra("magazine_id", magazine.getObjectID());
                ((Activity) context).startActivityForResult(mIssueIntent, 250);

            }
        });

    }


    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row's XML layout params are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_magazines_list, parent, false);
        return new MagazineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MagazineViewHolder viewHolder = (MagazineViewHolder) holder;
        bindMagazine(viewHolder, position);
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(itemView), so itemView is already set when these
         * lookups execute.
         */
        private ImageView thumbnail = itemView.findViewById(R.id.img_related_mag);
        private TextView nameView = itemView.findViewById(R.id.magazineName);
        ImageView goldIcon = itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
        private CardView cardView;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.magazines_cardView);

            if (itemLayoutParams != null) {
                thumbnail.setLayoutParams(itemLayoutParams);
            }
        }
    }

    /**
     * Computes the thumbnail width and height from the current display metrics. Integer division
     * truncates before the multiplication by 4.5.
     */
    public void updateLayoutParams(Context context) {
        DisplayMetrics displayMetrics_temp = new DisplayMetrics();
        if (context != null) {
            AppUtils.getScreenAspectRatio(context, displayMetrics_temp.heightPixels, displayMetrics_temp.widthPixels);
        }

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics_temp);

        String st_app_scrn_type = context.getResources().getString(R.string.screen_type);

        int screenWidth = displayMetrics_temp.widthPixels;
        int screenHeight = displayMetrics_temp.heightPixels;
        int onscreen_height = 0;
        int onscreen_width = 0;


        if (AppUtils.getOrientation(context) == 1) {
            if (!context.getResources().getString(R.string.screen_type).equals("2") && !context.getResources().getString(R.string.screen_type).equals("3")) {
                // For a portrait height of 1920: 1920/4=480, 480/5=96, 96*4.5=432 wide. Height is
                // 1920/3.5=548.57, cast to 548.
                onscreen_width = (int) (((screenHeight / 4) / 5) * 4.5);
                onscreen_height = (int) (screenHeight / 3.5);
            } else {
                // Screen types "2" and "3" use smaller cells. For 1920: 1920/5=384, 384/5=76 after
                // truncation, 76*4.5=342 wide. Height is 1920/4.5, cast to 426.
                onscreen_width = (int) (((screenHeight / 5) / 5) * 4.5);
                onscreen_height = (int) (screenHeight / 4.5);

            }
        } else {
            // In any orientation other than 1, the same fifths formula uses the screen width
            // instead of the height.
            onscreen_width = (int) (((screenWidth / 5) / 5) * 4.5);
            onscreen_height = (int) (screenWidth / 4.5);

        }
        itemLayoutParams = new FrameLayout.LayoutParams(onscreen_width, onscreen_height);

    }
}
