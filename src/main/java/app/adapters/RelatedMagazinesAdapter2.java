/*
 * Shows related magazines as cards with a name, a cover loaded by Glide and a gold icon, and opens
 * the chosen magazine in IssueActivityNew. The constructor measures the display and runs
 * computeImageSize once, storing a single LayoutParams that every RelatedMagazineViewHolder
 * applies to its cover. bindMagazine fills a holder from the Magazines entry at its position and
 * attaches a click handler. That handler records analytics and starts the activity for a result.
 * The context is cast to Activity in several places, so it must be one.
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
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedMagazinesAdapter2 extends RecyclerView.Adapter {


    private CdnUrls imageLoader;
    private ArrayList magazines = new ArrayList();
    private DisplayMetrics displayMetrics;
    private Context context;
    /**
     * Built by computeImageSize and shared by all holders. Because the constructor sets it, it
     * exists before any holder is created.
     */
    private FrameLayout.LayoutParams imageLayoutParams;
    /**
     * Compared with "154" on click to choose the analytics section.
     */
    private String sourceType;

    public RelatedMagazinesAdapter2(ArrayList magazines, Context context, String sourceType) {
        this.magazines = magazines;
        this.context = context;
        this.sourceType = sourceType;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Must run before onCreateViewHolder, because each holder copies imageLayoutParams when it
        // is built.
        computeImageSize(context);
        imageLoader = new CdnUrls(context);
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    public void bindMagazine(RelatedMagazineViewHolder relatedMagazineViewHolder, int position) {
        // Get magazine from magazines list
        Magazines magazine = (Magazines) magazines.get(position);

        relatedMagazineViewHolder.magazineNameText.setText(magazine.getMn());

        String imagePath = CdnUrls.thumbnailUrl(magazine.getAn_lmi());

        // Integer.MIN_VALUE is Glide's marker for the original size, so the cover is not
        // downsampled to the view. A grey placeholder shows until the image arrives.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(new ColorDrawable(context.getResources().getColor(R.color.place_holder_grey)))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE);

        Glide
                .with(context)
                .load(imagePath)
                .apply(options)
                .into(relatedMagazineViewHolder.relatedImage);

        // Any value other than "1" hides the icon, which resets holders that showed it earlier.
        if (magazine.getMg().equals("1")) {
            relatedMagazineViewHolder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            relatedMagazineViewHolder.goldIcon.setVisibility(View.GONE);
        }
        relatedMagazineViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> engagement_prop = new HashMap<>();
                engagement_prop.put("OS", "Android");
                engagement_prop.put("Landing Page", "Magazine Page");
                engagement_prop.put("Engagement", "MP - Related Magazines - Magazine Click");
                engagement_prop.put("Page", "Magazine Page");
                AppUtils.trackEngagement(context, engagement_prop);
                // If the host is already an issue screen, its billing is released before another
                // issue screen is started from it.
                Activity activity = (Activity) context;
                if (activity instanceof IssueActivityNew) {
                    ((IssueActivityNew) activity).releaseBilling();
                }
                UserPrefs.getInstance(context).putInt("purchase", 1);
                Intent intent = new Intent(context, IssueActivityNew.class);
                intent.putExtra("magazine_id", magazine.getMid());
                String section = "Related Magazines";
                // Objects.equals lets a null sourceType fall through to "Related Magazines".
                if (Objects.equals(sourceType, "154"))
                    section = "Related Newspapers";
                // The row position is recorded in the analytics model, and no user details are
                // passed.
                UtilsKt.trackDataItem(context, UserPrefs.getInstance(context).getEventSection(), new AnalyticsModel(magazine.getMid(), magazine.getMg(), "", magazine.getLang(), "magazine", magazine.getAr(), "0", String.valueOf(position), section, UtilsKt.getCurrentSection(), null, null, null, null, null, null), null, "card_click", true);
                ((Activity) context).startActivityForResult(intent, 104);
            }
        });
    }

    @Override
    public RelatedMagazineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflate the layout view you have created for the list rows here
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.related_magazines_list, viewGroup, false);

        return new RelatedMagazineViewHolder(itemView);
    }

    /**
     * Example with orientation 1, screen_type "2" and height 1920: 1920 / 5 / 5 is 76 after
     * integer division, times 4.5 gives 342 wide. 1920 / 4.5 truncates to 426 high. Any other
     * screen_type in that orientation gives 1920 / 4 / 5 = 96, times 4.5 = 432 wide, and 1920 /
     * 3.5 = 548 high.
     */
    public void computeImageSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null) {
            AppUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
        }
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        context.getResources().getString(R.string.screen_type);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        int iWidth = 0;
        int iHeight = 0;

        if (AppUtils.getOrientation(context) == 1) {

            if (context.getResources().getString(R.string.screen_type).equals("2")) {
                iWidth = (int) (height / 5 / 5 * 4.5);
                iHeight = (int) (height / 4.5);
            } else if (context.getResources().getString(R.string.screen_type).equals("3")) {
                iWidth = (int) (height / 5 / 5 * 4.5);
                iHeight = (int) (height / 4.5);
            } else {

                iWidth = (int) (height / 4 / 5 * 4.5);
                iHeight = (int) (height / 3.5);
            }

        } else {
            // For any orientation value other than 1, the size follows screen width with the same
            // divisions.
            iWidth = (int) (width / 5 / 5 * 4.5);
            iHeight = (int) (width / 4.5);
        }
        imageLayoutParams = new FrameLayout.LayoutParams(iWidth, iHeight);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {

        RelatedMagazineViewHolder relatedMagazineViewHolder = (RelatedMagazineViewHolder) recyclerViewHolder;

        bindMagazine(relatedMagazineViewHolder, i);


    }


    public class RelatedMagazineViewHolder extends RecyclerView.ViewHolder {

        private TextView magazineNameText;
        private ImageView relatedImage;
        private CardView cardView;
        ImageView goldIcon;

        public RelatedMagazineViewHolder(View magazineLayout) {
            super(magazineLayout);

            relatedImage = (ImageView) itemView.findViewById(R.id.img_related_mag);
            magazineNameText = (TextView) itemView.findViewById(R.id.magazineName);
            cardView = (CardView) magazineLayout.findViewById(R.id.magazines_cardView);
            goldIcon = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            // This is null only if no size was computed, and then the layout's own size stays.
            if (imageLayoutParams != null)
                relatedImage.setLayoutParams(imageLayoutParams);
        }
    }

}
