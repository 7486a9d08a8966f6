/*
 * Shows newspaper cover thumbnails in a grid and opens the issue screen for a tapped cover. The
 * constructor computes one cover size from the screen type resource, orientation and screen width,
 * and every holder applies that same LayoutParams object to its cover image. bindNewspaper loads
 * the thumbnail, toggles the gold badge and attaches a click handler that logs engagement before
 * launching the issue. addItems appends to the list given to the constructor and redraws every
 * row.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.views.MImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewspaperAdapter extends RecyclerView.Adapter {
    private List items;
    private ImageLoader imageLoader;
    /**
     * Shared by all holders; it stays null when the adapter is built without a context, and covers
     * then keep their layout size.
     */
    private FrameLayout.LayoutParams coverParams;
    private Context context;
    private CdnUrls imageUrls;

    public class NewspaperViewHolder extends RecyclerView.ViewHolder {
        MImageView coverImage;
        ImageView goldIcon;

        public NewspaperViewHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(R.id.newspaper_magazineImg);
            this.goldIcon = view.findViewById(R.id.newspaper_imageView_Mag_Gold_Icon);
            if (coverParams != null)
                this.coverImage.setLayoutParams(coverParams);
        }
    }

    /**
     * computeCoverSize runs after the context field is set, because dpToPx reads that field rather
     * than the method argument.
     */
    public NewspaperAdapter(List items, Context context, Fragment fragment) {
        this.items = new ArrayList();
        this.items = items;
        this.imageLoader = new ImageLoader(fragment);
        this.context = context;
        if (context != null)
            computeCoverSize(context);
        this.imageUrls = new CdnUrls(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Multiplies dp by the display density and rounds; at density 2.5, 10 dp gives 25 px.
     */
    public int dpToPx(int dipValue){
        return Math.round(dipValue*context.getResources().getDisplayMetrics().density);
    }
    public void bindNewspaper(NewspaperViewHolder holder, int i) {
        MagData currentItem = (MagData) items.get(i);

        String url = CdnUrls.thumbnailUrl(currentItem.getNew_imgPath());
        imageLoader.loadImageNoFade(url, holder.coverImage);

        final String objectId = currentItem.getObjectID();

        // Only the exact string "1" shows the gold badge; isGold must be non-null.
        if (currentItem.getIsGold().equals("1")) {
            holder.goldIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goldIcon.setVisibility(View.GONE);
        }

        // The object id is captured at bind time, so a recycled holder opens the item it was last
        // bound to.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> values = new HashMap<>();
                values.put("OS", "Android");
                values.put("Landing Page", "Newspaper View Page");
                values.put("Engagement", "NP - Newspaper Click");
                values.put("Page", "Newspaper Page");
                AppUtils.trackEngagement(context, values);
                Intent intent = new Intent(context, IssueActivityNew.class);
                intent.putExtra("magazine_id", objectId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public @NonNull NewspaperViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_newspaper, viewGroup, false);
        return new NewspaperViewHolder(view);
    }

    /**
     * Columns and gap size come from the screen_type string. "1" uses 2 columns with 10 dp gaps;
     * "2" uses 10 dp gaps with 3 columns in portrait or 4 in landscape; "3" uses 15 dp gaps with 4
     * or 6 columns. Anything else gets 2 columns with no gap. There is one more gap than columns,
     * covering both edges.
     */
    public void computeCoverSize(Context context) {
        int cardWidth;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean isSmallDevice = context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1");
        if(isSmallDevice) {
            int  totalSpaceDp = 10;
            int totalSpace = dpToPx(totalSpaceDp) * 3;
            cardWidth = (metrics.widthPixels - totalSpace) / 2;
        }else{
            int columnCount = 2;
            int totalSpaceDp = 0;
            if(context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")){
                totalSpaceDp = 10;
                columnCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
            }else if(context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")){
                totalSpaceDp = 15;
                columnCount = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;
            }
            int totalSpace = dpToPx(totalSpaceDp) * (columnCount + 1);//Each side
            cardWidth = (metrics.widthPixels - totalSpace) / columnCount;
        }
        // Height is the width divided by 0.76666. For screen type "1", 1080 px wide at density 3:
        // the gaps are 30 px times 3 = 90, the width is (1080 - 90) / 2 = 495, and the height is
        // (int)(495 / 0.76666) = 645.
        this.coverParams = new FrameLayout.LayoutParams(cardWidth, (int) (cardWidth / 0.76666));
    }

    /**
     * Appends into the list passed to the constructor, which must be mutable, then rebinds all
     * rows.
     */
    public void addItems(List itemList) {

        this.items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNewspaper((NewspaperViewHolder)holder,position);
    }
}
