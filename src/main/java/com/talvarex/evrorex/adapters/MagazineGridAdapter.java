/*
 * Holds a mixed list of three magazine types, filled by one of two public constructors and grown
 * by addMagazines for later category pages. One constructor takes search and interest magazines,
 * the other category MagData. Each item is bound to a plain ImageView cover, and its type decides
 * where the id, name and cover URL come from. A tap records an engagement event when a category
 * name was given, then starts IssueActivityNew with the magazine's id and name.
 */
package com.talvarex.evrorex.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.SearchMagazinesModel;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The cover grid of MagazineContentFragment: search hits and interest magazines, or a category's
 * magazines page by page. A tap opens that magazine's issue page. The flag is taken as given and
 * not used; a category name, when given, names the category in the engagement event of a tap.
 */
public class MagazineGridAdapter extends RecyclerView.Adapter<MagazineGridAdapter.CoverHolder> {

    private final Context context;
    /**
     * Items are MagData, SearchMagazinesModel.Magazines or Magazines; onBindViewHolder treats
     * anything not of the first two as Magazines, so any other type would fail the cast.
     */
    private final List<Object> magazines = new ArrayList<>();
    private final String categoryName;
    private final ImageLoader imageLoader;
    private final CdnUrls urlBuilder;

    public MagazineGridAdapter(Context context, List<SearchMagazinesModel.Magazines> searchMagazines,
                               List<Magazines> interestMagazines, int flag, String categoryName) {
        this(context, categoryName);
        // Search hits come first, then interest magazines; either list may be null and is then
        // skipped.
        if (searchMagazines != null) magazines.addAll(searchMagazines);
        if (interestMagazines != null) magazines.addAll(interestMagazines);
    }

    public MagazineGridAdapter(Context context, List<MagData> magazines, int flag, String categoryName) {
        this(context, categoryName);
        if (magazines != null) this.magazines.addAll(magazines);
    }

    /**
     * Shared setup for both public constructors: context, category name, and the image loader and
     * URL helper used on every bind.
     */
    private MagazineGridAdapter(Context context, String categoryName) {
        this.context = context;
        this.categoryName = categoryName;
        imageLoader = new ImageLoader(context);
        urlBuilder = new CdnUrls(context);
    }

    /** Appends the next page of a category. */
    public void addMagazines(List<MagData> page) {
        // start is the old size, so the range is exact. Example: 20 covers plus a page of 10
        // notifies positions 20 to 29 without redrawing the first 20. page must not be null.
        int start = magazines.size();
        magazines.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    @Override
    public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built in code at full cell width; with adjustViewBounds the height follows the image's
        // aspect ratio.
        ImageView cover = new ImageView(context);
        cover.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cover.setAdjustViewBounds(true);
        return new CoverHolder(cover);
    }

    @Override
    public void onBindViewHolder(CoverHolder holder, int position) {
        Object item = magazines.get(position);
        // Declared final so the click lambda can capture them.
        final String magazineId;
        final String magazineName;
        String coverUrl;
        if (item instanceof MagData) {
            MagData magazine = (MagData) item;
            magazineId = magazine.getObjectID();
            magazineName = magazine.getMagName();
            // MagData and search items carry an image path, which CdnUrls.thumbnailUrl turns into
            // the URL; Magazines items are read only for id and name, and the URL is built from
            // the id.
            coverUrl = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());
        } else if (item instanceof SearchMagazinesModel.Magazines) {
            SearchMagazinesModel.Magazines magazine = (SearchMagazinesModel.Magazines) item;
            magazineId = magazine.getObjectID();
            magazineName = magazine.getMagName();
            coverUrl = CdnUrls.thumbnailUrl(magazine.getNew_imgPath());
        } else {
            Magazines magazine = (Magazines) item;
            magazineId = magazine.getMid();
            magazineName = magazine.getMn();
            coverUrl = urlBuilder.magazineCoverUrl(magazineId);
        }
        imageLoader.loadImage(coverUrl, holder.cover);
        // The magazine name serves as the cover's accessibility description.
        holder.cover.setContentDescription(magazineName);
        holder.cover.setOnClickListener(view -> {
            // Only grids created with a category name record the event; HomeAdapter's grids pass
            // null and skip it.
            if (categoryName != null) {
                HashMap<String, String> engagement = new HashMap<>();
                engagement.put("OS", "Android");
                engagement.put("Engagement", "CP - " + categoryName + " - Magazine Click");
                engagement.put("Page", "Category Page");
                AppUtils.trackEngagement(context, engagement);
            }
            // The magazine id and name go to IssueActivityNew as the extras "magazine_id" and
            // "magazine_name".
            Intent intent = new Intent(context, IssueActivityNew.class);
            intent.putExtra("magazine_id", magazineId);
            intent.putExtra("magazine_name", magazineName);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    static class CoverHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        CoverHolder(ImageView cover) {
            super(cover);
            this.cover = cover;
        }
    }
}
