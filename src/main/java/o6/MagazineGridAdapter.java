/*
 * Shows a grid of magazine covers in a RecyclerView. Each row is an ImageView that loads the cover
 * URL built from the magazine id. A tap on a cover starts IssueActivityNew with that magazine's
 * id. The filter argument is accepted but not stored.
 */
package o6;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.List;

/**
 * The cover grid of FavoriteCategoryActivity: one cover per Magazines item; a tap opens that
 * magazine's issue page. The filter argument is taken as given and not used.
 */
public class MagazineGridAdapter extends RecyclerView.Adapter<MagazineGridAdapter.CoverHolder> {

    private final Context context;
    /**
     * A raw list: each element must be a Magazines, or the cast at bind time throws.
     */
    private final List magazines;
    private final ImageLoader imageLoader;
    private final CdnUrls urlBuilder;

    public MagazineGridAdapter(Context context, List magazines, String filter) {
        this.context = context;
        this.magazines = magazines;
        imageLoader = new ImageLoader(context);
        urlBuilder = new CdnUrls(context);
    }

    @Override
    public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cover = new ImageView(context);
        cover.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Together with the wrap-content height, this keeps the cover's aspect ratio at full
        // column width.
        cover.setAdjustViewBounds(true);
        return new CoverHolder(cover);
    }

    @Override
    public void onBindViewHolder(CoverHolder holder, int position) {
        final Magazines magazine = (Magazines) magazines.get(position);
        imageLoader.loadImage(urlBuilder.magazineCoverUrl(magazine.getMid()), holder.cover);
        // The magazine name is set as the content description, so accessibility services can read
        // the cover.
        holder.cover.setContentDescription(magazine.getMn());
        holder.cover.setOnClickListener(view -> {
            Intent intent = new Intent(context, IssueActivityNew.class);
            // The issue screen gets the id under the "magazine_id" extra.
            intent.putExtra("magazine_id", magazine.getMid());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return magazines == null ? 0 : magazines.size();
    }

    static class CoverHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        CoverHolder(ImageView cover) {
            super(cover);
            this.cover = cover;
        }
    }
}
