/*
 * Shows related magazine covers with their names and opens the issue screen for the tapped
 * magazine. The constructor sizes every cover from the Activity's display metrics and orientation,
 * and each holder applies that shared LayoutParams object to its image. Binding loads the cover
 * through Glide from a CDN URL built from the magazine id. A card click logs engagement and a
 * data-item event before launching the issue.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UtilsKt;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedMagazinesAdapter3 extends  RecyclerView.Adapter {
    private ArrayList magazines;
    private Context context;
    private FrameLayout.LayoutParams cardLayoutParams;
    private CdnUrls imageUrls;

    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private CardView cardView;
        ImageView goldIcon;
        private ImageView coverImage;

        public MagazineViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.img_related_mag);
            this.nameView = (TextView) view.findViewById(R.id.magazineName);
            this.goldIcon = (ImageView) view.findViewById(R.id.imageView_Mag_Gold_Icon);
            this.cardView = (CardView) view.findViewById(R.id.magazines_cardView);
            // The listener is set once per holder and reads the magazine at click time through
            // getAdapterPosition, so it follows whatever item the holder is bound to now.
            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("OS", "Android");
                    values.put("Landing Page", "Magazine Page");
                    values.put("Engagement", "StoryP - For You - In The Spotlight - Magazine Click");
                    values.put("Page", "Stories Page");
                    AppUtils.trackEngagement(context, values);
                    // The data-item event is sent only for a non-empty list and a non-null
                    // magazine, under the "In the Spotlight" label with the adapter position; the
                    // issue screen is then opened with the magazine id.
                    if(!magazines.isEmpty()){
                        Magazines magazine = (Magazines) magazines.get(getAdapterPosition());
                        if(magazine != null){
                            UtilsKt.trackDataItem(context, AppConstants.SOURCE_DEFAULT,new AnalyticsModel(magazine.getMid(),magazine.getMn(), "", magazine.getLang(),
                                    "magazine", "", "0", getAdapterPosition() + "", "In the Spotlight",
                                    UtilsKt.getCurrentSection(), null,null, null, null, null, ""), null, "card_click", true);
                        }
                    }
                    Intent intent = new Intent(context, IssueActivityNew.class);
                    intent.putExtra("magazine_id", ((Magazines) magazines.get(getAdapterPosition())).getMid());
                    context.startActivity(intent);
                }
            });
            if (cardLayoutParams != null)
                this.coverImage.setLayoutParams(cardLayoutParams);
        }
    }

    /**
     * The list is kept by reference, and the context must be an Activity because computeCardSize
     * casts it to read display metrics.
     */
    public RelatedMagazinesAdapter3(ArrayList magazines, Context context) {
        this.magazines = new ArrayList();
        this.magazines = magazines;
        this.context = context;
        this.imageUrls = new CdnUrls(context);
        computeCardSize(context);
    }

    @Override
    public int getItemCount(){
        return magazines.size();
    }

    public void bindMagazine(MagazineViewHolder holder, int i) {
        try{
            holder.nameView.setText(((Magazines) magazines.get(i)).getMn());
            String url = imageUrls.magazineCoverUrl(((Magazines) magazines.get(i)).getMid());
            // Glide caches all image data on disk and shows a grey placeholder while loading.
            // Integer.MIN_VALUE on both sides is Glide's original-size value, so the cover is
            // decoded at full size.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.place_holder_grey).override(Integer.MIN_VALUE,Integer.MIN_VALUE);
            Glide.with(context).load(url).apply(requestOptions).into(holder.coverImage);
        }catch(Exception ex){
            ErrorReporter.logException(ex);
        }
    }

    @Override
    public @NonNull MagazineViewHolder onCreateViewHolder(ViewGroup viewGroup,int i){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.related_magazines_list, viewGroup, false);
        return new MagazineViewHolder(view);
    }

    public void computeCardSize(Context con) {
        // Starts empty and is filled from the Activity's default display before any size below is
        // computed.
        DisplayMetrics dm = new DisplayMetrics();
        if (con != null) {
            AppUtils.getScreenAspectRatio(con, dm.heightPixels, dm.widthPixels);
        }
        ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
        String screen_Type = con.getResources().getString(R.string.screen_type);
        int cardWidth;
        // When getOrientation returns 1, covers are sized from the screen height with a 4:5
        // width-to-height ratio. The height is a fifth of the screen height on screen types "2"
        // and "3", otherwise a quarter. For a 2000 px tall screen that gives 320 by 400 or 400 by
        // 500, with integer division rounding down at each step.
        if (AppUtils.getOrientation(con) == 1) {
            if (screen_Type.equals("2") || screen_Type.equals("3")) {
                this.cardLayoutParams = new FrameLayout.LayoutParams((dm.heightPixels / 5 / 5) * 4, dm.heightPixels / 5);
                return;
            } else {
                this.cardLayoutParams = new FrameLayout.LayoutParams((dm.heightPixels / 4 / 5) * 4, dm.heightPixels / 4);
                return;
            }
        } else {
            // Otherwise the width is the screen width divided by 6.5 and the height is a third of
            // the screen height; a 1300 px wide screen gives 200 px covers.
            cardWidth = (int) (((double) dm.widthPixels) / 6.5d);
            this.cardLayoutParams = new FrameLayout.LayoutParams(cardWidth, dm.heightPixels / 3);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMagazine((MagazineViewHolder)holder,position);
    }
}
