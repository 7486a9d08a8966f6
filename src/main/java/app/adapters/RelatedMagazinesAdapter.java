/*
 * Shows related magazines as cover cards in PDFActivity; tapping one opens that magazine's issue
 * list. The constructor sizes every cover once from the screen. Each view holder applies that
 * size, loads the thumbnail with Glide, and sets the title and gold badge from the Magazines
 * fields.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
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
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedMagazinesAdapter extends RecyclerView.Adapter {


    private CdnUrls imageLoader;
    /**
     * The constructor stores the caller's list itself, so later changes to it appear after a
     * notify call.
     */
    private ArrayList magazines = new ArrayList<>();
    private FrameLayout.LayoutParams itemLayoutParams;
    private Context context;

    /**
     * computeItemSize must run before any holder is created, because each holder sets
     * itemLayoutParams on its cover.
     */
    public RelatedMagazinesAdapter(Context context, ArrayList magazines) {
        super();

        this.magazines = magazines;
        this.context = context;
        computeItemSize(context);
        imageLoader = new CdnUrls(context);
    }


    @Override
    public int getItemCount() {
        return magazines.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RelatedMagazineViewHolder holder = (RelatedMagazineViewHolder) viewHolder;
        bindRelatedMagazine(holder, position);
    }

    public void bindRelatedMagazine(RelatedMagazineViewHolder viewHolder, int position) {
        viewHolder.bind(((Magazines) magazines.get(position)));
    }

    @Override
    public RelatedMagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_magazines_list_new, parent, false);
        return new RelatedMagazineViewHolder(view);
    }

    /**
     * Same sizing as RecentIssuesAdapter. Portrait uses height / 5.5 on screen types 2 and 3, or
     * height / 4.5 otherwise, with width 0.9 of that. Landscape uses integer width / 5 / 5, times
     * 4.5. Example: a 1080 px wide landscape screen gives 1080 / 5 = 216, then 216 / 5 = 43, then
     * 43 * 4.5 = 193 px wide, and 1080 / 4.5 = 240 px high.
     */
    public void computeItemSize(Context context) {
        DisplayMetrics display = new DisplayMetrics();
        if (context != null) {
            AppUtils.getScreenAspectRatio(context, display.heightPixels, display.widthPixels);
        }
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
        context.getResources().getString(R.string.screen_type);
        int width = display.widthPixels;
        int height = display.heightPixels;
        double imageHeight;
        int imagewidth;

        // 1 is portrait
        if (AppUtils.getOrientation(context) == 1) {
            if (context.getResources().getString(R.string.screen_type).equals("2") || context.getResources().getString(R.string.screen_type).equals("3")) {
                imageHeight = height / 5.5;
            } else {
                imageHeight = height / 4.5;
            }
            imagewidth = (int) ((imageHeight / 5.) * 4.5);
        } else {

            imagewidth = (int) ((width / 5) / 5 * 4.5);
            imageHeight = width / 4.5;

        }
        itemLayoutParams = new FrameLayout.LayoutParams(imagewidth, (int) imageHeight);
    }

    public class RelatedMagazineViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private ImageView coverImage, goldIcon;
        private CardView cardView;
        /**
         * Caches every version on disk, shows a grey placeholder while loading, and requests the
         * original image size through Integer.MIN_VALUE.
         */
        private RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(new ColorDrawable(context.getResources().getColor(R.color.place_holder_grey))).override(Integer.MIN_VALUE, Integer.MIN_VALUE);

        public RelatedMagazineViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.magazineName);
            coverImage = (ImageView) itemView.findViewById(R.id.img_related_mag);
            goldIcon = (ImageView) itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            cardView = (CardView) itemView.findViewById(R.id.magazines_cardView);
            FrameLayout.LayoutParams params = itemLayoutParams;
            // Every holder gets the same LayoutParams object, which replaces the cover's params
            // from the layout file.
            coverImage.setLayoutParams(params);

        }

        public void bind(final Magazines magazine) {

            String url = CdnUrls.thumbnailUrl(magazine.getAn_lmi());
            Glide.with(context).load(url).apply(options).into(coverImage);
            titleText.setText(magazine.getMn());

            // The badge shows only when the gold field is exactly "1"; the field must not be null.
            if (magazine.getMg().equals("1"))
                goldIcon.setVisibility(View.VISIBLE);
            else
                goldIcon.setVisibility(View.GONE);

            // Records the engagement event, then asks the hosting PDFActivity to open the issue
            // list for this magazine's id; the context must be that activity.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap eventParam = new HashMap();
                    eventParam.put("OS", "Android");
                    eventParam.put("Landing Page", "Magazine Reader Page");
                    eventParam.put("Engagement", "MRRP - Related Magazines");
                    eventParam.put("Page", "Magazine Reader Recommendation Page");
                    AppUtils.trackEngagement(context, eventParam);

                    ((PDFActivity) context).openIssueList(magazine.getMid());
                }
            });
        }
    }
}
