/*
 * Lists followed keywords in a RecyclerView. Each row shows the URL-decoded name, a delete icon
 * that appears only in delete mode, and a row tap that logs an engagement event and opens
 * SearchNewActivity with the decoded, upper-cased name. Delete taps are passed to the caller's
 * listener rather than handled here. The adapter keeps a reference to the caller's list and casts
 * each element to Followings when it reads it.
 */
package app.adapters;

import android.annotation.SuppressLint;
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
import com.talvarex.evrorex.models.Followings;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FollowingKeywordAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the caller's own list. Each element must be a Followings, because every read casts it.
     */
    ArrayList followings;
    private OnKeywordDeleteListener listener;
    /**
     * Read only in onBindViewHolder, so calling setDeleteMode changes only rows bound afterwards.
     */
    private boolean deleteMode = false;


    public FollowingKeywordAdapter(Context context, ArrayList magList, OnKeywordDeleteListener listener) {
        this.context = context;
        this.followings = magList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return followings.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setDeleteMode(boolean deleteMode) {

        this.deleteMode = deleteMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
        // Starts as an empty string, so the label is blank if decoding throws. URLDecoder also
        // turns "+" into a space, so "tech%20news" and "tech+news" both show as "tech news".
        String name = "";
        try {
            name = URLDecoder.decode(((Followings)followings.get(position)).getNAME(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        viewHolder.nameView.setText(name);

        if (deleteMode)
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        else
            viewHolder.deleteView.setVisibility(View.GONE);

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored, still-encoded name, not the decoded label. The position used
                // is the one captured when this row was bound.
                listener.onDeleteClick(((Followings)followings.get(position)).getNAME());
            }
        });


        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fixed engagement attributes reported for every keyword tap on this screen.
                HashMap<String, String> afMap = new HashMap<>();
                afMap.put("OS", "Android");
                afMap.put("Engagement", "MC - My Topics - Click");
                afMap.put("Landing Page", "Search Page");
                afMap.put("Page", "My Collections Page");
                AppUtils.trackEngagement(context, afMap);

                Intent searchIntent = new Intent(context, SearchNewActivity.class);
                try {
                    // Upper-cases before decoding. This keeps percent escapes valid because their
                    // hex digits are case-insensitive: "tech%20news" becomes "TECH%20NEWS" and
                    // then "TECH NEWS". If decoding throws, the "key" extra is never set.
                    searchIntent.putExtra("key", "" + URLDecoder.decode(((Followings)followings.get(position)).getNAME().toUpperCase(Locale.US), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                searchIntent.putExtra("activity", "tab_home");
                context.startActivity(searchIntent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root does not get layout params from its XML
        // attributes.
        View v = LayoutInflater.from(context).inflate(R.layout.following_keyword_row, null);
        return new KeywordViewHolder(v);
    }

    private class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView deleteView;
        private FrameLayout container;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.mTxtFollowingName);
            deleteView = itemView.findViewById(R.id.mFolllowingDelete);
            container = itemView.findViewById(R.id.mFrameFollowing);
        }
    }

    /**
     * Receives the raw stored name of the keyword whose delete icon was tapped.
     */
    public interface OnKeywordDeleteListener {
        void onDeleteClick(String name);
    }
}
