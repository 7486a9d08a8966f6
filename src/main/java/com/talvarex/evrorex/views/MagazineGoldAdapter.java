/*
 * Fills a RecyclerView with a fixed number of magazine slots: the first slots show a cover loaded
 * with Glide and the magazine name, and any further slots show a placeholder cover with no name.
 * Each item is inflated from one layout, and bindItem sizes the cover and name views in dp,
 * smaller in compact mode, every time a holder is bound.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;

import java.util.ArrayList;

public class MagazineGoldAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList magazines;
    /**
     * Cover ids matched to magazines by index, so this array needs at least as many entries as
     * magazines has.
     */
    private final String[] imageUrls;
    private final CdnUrls urlHelper;
    private final boolean compact;
    /**
     * Fixed slot count that getItemCount returns whatever the number of magazines.
     */
    private final int itemCount;

    public MagazineGoldAdapter(Context context, ArrayList magazines, String[] imageUrls, boolean compact, int itemCount) {
        this.context = context;
        this.magazines = magazines;
        this.imageUrls = imageUrls;
        this.urlHelper = new CdnUrls(context);
        this.compact = compact;
        this.itemCount = itemCount;
    }

    public void bindItem(MagazineViewHolder holder, int position) {

        // Sizes are set on every bind in both modes because holders are reused across positions.
        if (compact) {
            holder.coverImage.getLayoutParams().width = (int) AppUtils.scaleToDensity(80, context);
            holder.coverImage.getLayoutParams().height = (int) AppUtils.scaleToDensity(110, context);
            holder.nameText.getLayoutParams().width = (int) AppUtils.scaleToDensity(75, context);
        } else {
            holder.coverImage.getLayoutParams().width = (int) AppUtils.scaleToDensity(115, context);
            holder.coverImage.getLayoutParams().height = (int) AppUtils.scaleToDensity(150, context);
            holder.nameText.getLayoutParams().width = (int) AppUtils.scaleToDensity(110, context);
        }

        holder.nameText.setGravity(Gravity.CENTER);

        // For example, two magazines with an itemCount of 5 fill positions 0 and 1 and leave
        // positions 2 to 4 as placeholders.
        if (position < magazines.size()) {
            GetMagazineData magazine = (GetMagazineData) magazines.get(position);
            String coverUrl = imageUrls[position];

            com.bumptech.glide.Glide.with(context)
                    .load(urlHelper.magazineCoverUrl(coverUrl))
                    .placeholder(R.drawable.thumb_image_lite)
                    .into(holder.coverImage);

            holder.nameText.setText(magazine.getMag_Name());
        } else {
            // Clearing cancels any cover load still pending for a reused holder, so an earlier
            // magazine's cover cannot land in a placeholder slot.
            com.bumptech.glide.Glide.with(context).clear(holder.coverImage);
            holder.coverImage.setImageResource(R.drawable.thumb_image_lite);
            holder.nameText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_gold_lite_magazine, parent, false);
        return new MagazineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MagazineViewHolder) holder, position);
    }

    static class MagazineViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;

        MagazineViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.imgGoldLiteMag);
            nameText = itemView.findViewById(R.id.txtGoldLiteMagName);
        }
    }
}
