/*
 * Lays out magazine search hits as a grid of cover cards, sizing each cover so that a number of
 * columns set by screen type and orientation fills the display width. configureLayout computes the
 * cover size and one shared FrameLayout.LayoutParams in the constructor, and each
 * MagazineViewHolder applies those params to its image when created. bindMagazine sets the name,
 * gold badge and cover image. A card tap logs an engagement event and hands the hit to the hosting
 * Activity through MagazineClickListener.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.search.model.MagHit;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class MagazineHitAdapter extends RecyclerView.Adapter {
    private CdnUrls imageUrlHelper;
    private RequestOptions imageOptions;
    private DisplayMetrics metrics;
    private Context context;
    private List<MagHit> hits;
    private MagazineClickListener listener;
    private int itemWidth, itemHeight;
    private FrameLayout.LayoutParams itemLayoutParams;

    /**
     * The context must be an Activity implementing MagazineClickListener, since it is cast to
     * both. configureLayout runs here, before any holder exists, because holders read
     * itemLayoutParams only when constructed.
     */
    public MagazineHitAdapter(List<MagHit> hits, Context context) {
        this.hits = hits;
        this.context = context;
        imageOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.place_holder_grey)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        configureLayout(context);

        listener = (MagazineClickListener) context;
        imageUrlHelper = new CdnUrls(context);
    }

    @Override
    public int getItemCount() {
        return hits.size();
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mag_hit_list, viewGroup, false);
        return new MagazineViewHolder(v);
    }

    /**
     * Spacing in dp per gap for screen types 1, 2 and 3; since these are public static, a change
     * affects the next configureLayout call of every adapter.
     */
    public static int spacingSmall = 10;
    public static int spacingMedium = 10;
    public static int spacingLarge = 15;

    /**
     * Multiplies by the display density, e.g. 10 dp at density 2.0 gives 20.0 px.
     */
    public float dpToPx(int dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    // Sizes the cover images so that the columns for this screen type fill the width
    public void configureLayout(Context context) {
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // An unrecognised screen type keeps these defaults: two columns and zero spacing, so the
        // two covers split the whole width.
        int totalSpacing = 0;
        int colNumbers = 2;
        if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            colNumbers = 2;
            totalSpacing = spacingSmall;
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            totalSpacing = spacingMedium;
            // Type 2 uses 3 columns in portrait and 5 in landscape; type 3 below uses 4 and 6.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                colNumbers = 3;
            } else {
                colNumbers = 5;
            }
        } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            totalSpacing = spacingLarge;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                colNumbers = 4;
            } else {
                colNumbers = 6;
            }
        }
        // Gaps are counted as columns plus one: one on each edge and one between each pair.
        // Example: type 2 in portrait at density 2.0 and 1080 px width gives 4 gaps of 20 px, 80
        // px in all, so each cover is (1080 - 80) / 3 = 333 px wide after truncation.
        float padding = dpToPx(totalSpacing) * (colNumbers + 1);
        float widthFinal = (metrics.widthPixels - padding) / colNumbers;
        itemWidth = (int) widthFinal;
        // Dividing the width by 0.7692 makes covers taller than wide; a 333 px width gives 432 px
        // after truncation.
        double heightFinal = itemWidth / 0.7692;
        itemHeight = (int) heightFinal;
        // This one LayoutParams instance is shared by the image of every holder.
        itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    }

    public void bindMagazine(MagazineViewHolder holder, int position) {
        final MagHit hit = hits.get(position);
        // The name is set only when the hit and its name are present; Html.fromHtml decodes markup
        // or entities in it.
        if (hit != null && hit.getMagName() != null) {
            holder.magazineName.setText(Html.fromHtml(hit.getMagName()));
        }
        // The badge is set both ways because reused holders keep the previous row's visibility.
        if (hit.getIsGold() == 1) {
            holder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goldIcon.setVisibility(View.GONE);
        }

        // A new ImageLoader is made on each bind, and the cover URL comes from
        // CdnUrls.thumbnailUrl applied to the hit's image path.
        ImageLoader loader = new ImageLoader(context);
        String thumbnailUrl = CdnUrls.thumbnailUrl(hit.getNew_imgPath());
        loader.loadImageNoFade(thumbnailUrl, holder.magazineImage);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Tracking runs only when a listener exists and before it is called; the
                    // Activity receives the hit with isSearch true and no MagData.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Landing Page", "Magazine");
                    map.put("Section", "Search");
                    map.put("Page", "Search");
                    AppUtils.trackEngagement(context, map);
                    listener.onMagazineClick(hit.getObjectID(), hit.getMagName(), true, hit, null, position);
                }
            }
        });
    }


    /**
     * The cast holds because onCreateViewHolder creates only MagazineViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindMagazine((MagazineViewHolder) viewHolder, i);
    }


    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView magazineName;
        private ImageView magazineImage;
        ImageView goldIcon;

        private CardView cardView;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            this.magazineName = (AppCompatTextView) itemView.findViewById(R.id.search_magazineName);
            this.magazineImage = (ImageView) itemView.findViewById(R.id.search_magazineImg);
            this.goldIcon =  itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            this.cardView = (CardView) itemView.findViewById(R.id.magazines_cardView);

            // The params are applied only at creation, so a later configureLayout call changes
            // only holders created after it.
            if (itemLayoutParams != null)
                magazineImage.setLayoutParams(itemLayoutParams);

        }

    }

    public interface MagazineClickListener {
        void onMagazineClick(String magId, String magName, boolean isSearch, MagHit hit, MagData mag, int position);
    }
}
