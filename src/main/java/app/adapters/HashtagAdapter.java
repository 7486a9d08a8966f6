/*
 * Shows a list of hashtag strings as rows that open a hashtag detail screen when tapped. Each row
 * can optionally show a delete icon that reports its tag to a HashtagDeleteListener. Each row
 * prefixes the tag with "#" on bind, and the list is kept by reference, so its elements must be
 * Strings.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.trendingclips.HashTagDetailsActivity;

import java.util.List;

public class HashtagAdapter extends RecyclerView.Adapter {

    private Context context;

    List hashtags;

    private boolean showDelete = false;
    private HashtagDeleteListener deleteListener;

    public interface HashtagDeleteListener {
        void onHashtagDelete(String id);
    }

    public HashtagAdapter(Context context, List hashtags, HashtagDeleteListener deleteListener) {
        this.context = context;
        this.hashtags = hashtags;
        this.deleteListener = deleteListener;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }
    /**
     * This only stores the flag. Rows already on screen change their icon only when they are bound
     * again, so callers need to notify the adapter after changing it.
     */
    public void setShowDelete(boolean allow) {
        showDelete = allow;
    }
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, final int position) {
        HashtagViewHolder holder = (HashtagViewHolder) rowHolder;
        holder.hashtagName.setText("#"+(String)hashtags.get(position));
        if(showDelete) holder.deleteIcon.setVisibility(View.VISIBLE);
        else holder.deleteIcon.setVisibility(View.GONE);
        // The delete listener is called without a null check, so it must be non-null whenever the
        // icon can be shown. The tag is read from the list at the bind-time position when the icon
        // is tapped.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onHashtagDelete((String)hashtags.get(position));
            }
        });

        // The raw tag, without the "#" prefix, is passed under the "hashtag" extra.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, HashTagDetailsActivity.class);
                i.putExtra("hashtag", (String)hashtags.get(position));
                context.startActivity(i);

            }
        });

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.following_keyword_row,null);
        return new HashtagViewHolder(rowView);
    }

    private class HashtagViewHolder extends RecyclerView.ViewHolder {
        private TextView hashtagName;
        private ImageView deleteIcon;
        private FrameLayout container;

        public HashtagViewHolder(View itemView) {
            super(itemView);

            hashtagName = (TextView)itemView.findViewById(R.id.mTxtFollowingName);
            deleteIcon = (ImageView)itemView.findViewById(R.id.mFolllowingDelete);
            container = (FrameLayout)itemView.findViewById(R.id.mFrameFollowing);

        }
    }
}
