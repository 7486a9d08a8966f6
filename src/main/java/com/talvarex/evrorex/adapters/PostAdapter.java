/*
 * Shows a group's posts with CommunityPostsAdapter's holder and item layout, hiding the follow,
 * report and delete controls. Every click goes to the listener. The picture opens an issue or
 * article, the poster's name their posts, the like count the likers, and the share button hands
 * over the loaded picture. Like first checks for a saved fbId, then reports the new like status,
 * sets it on the post at once and redraws. The post list is the caller's own and is changed in
 * place.
 */
package com.talvarex.evrorex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.List;

/**
 * The posts of a community group, each as wide as the host asks: its page (an issue for a
 * magazine post, type "2", else the article), its poster, likes and a share.
 */
public class PostAdapter extends RecyclerView.Adapter<CommunityPostsAdapter.PostHolder> {

    public interface PostAdapterListener {
        void onIssueOpen(String magazineId, String issueId, String pageNo);

        void onArticleOpen(String articleId, String magazineId, String issueId);

        void onUserPostsOpen(String userId, String isLike);

        void onPostIconLoaded(Drawable drawable, PostModels.Post post);

        void onLikesOpen(String postId);

        void openFollowingLogin();

        void onShareRequested(String postId, String actionType, String postUserId, String likeStatus);
    }

    private final Context context;
    /**
     * Held by reference, not copied; updatePosts and the like toggle change the caller's list and
     * its posts.
     */
    private final List<PostModels.Post> posts;
    private final PostAdapterListener listener;
    /**
     * Pixel width applied when a holder is created; zero or less keeps the layout's width.
     */
    private final int itemWidth;
    private final ImageLoader imageLoader;

    public PostAdapter(Context context, List<PostModels.Post> posts, PostAdapterListener listener, int itemWidth) {
        this.context = context;
        this.posts = posts;
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.imageLoader = new ImageLoader(context);
    }

    /** Adds a page at the end, or replaces the list when refreshing. */
    public void updatePosts(List<PostModels.Post> newPosts, boolean refresh) {
        // With refresh false the page is appended to what is shown; newPosts must not be null.
        if (refresh) posts.clear();
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public CommunityPostsAdapter.PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_post_item, parent, false);
        // Set at creation rather than on bind, since itemWidth is final and the same for every
        // holder.
        if (itemWidth > 0) view.getLayoutParams().width = itemWidth;
        return new CommunityPostsAdapter.PostHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommunityPostsAdapter.PostHolder holder, int position) {
        final PostModels.Post post = posts.get(position);
        holder.userName.setText(post.getUsrname());
        holder.title.setText(post.getTitle());
        // A null like count shows "0 Likes"; the like toggle below doesn't change this text.
        holder.likeCount.setText((post.getLikecount() == null ? "0" : post.getLikecount()) + " Likes");
        holder.like.setText("1".equals(post.getIslike()) ? "Unlike" : "Like");
        // Hidden on every bind, since the shared layout has these controls and this list uses none
        // of them.
        holder.follow.setVisibility(View.GONE);
        holder.report.setVisibility(View.GONE);
        holder.delete.setVisibility(View.GONE);
        imageLoader.loadImage(post.getImage(), holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post type "2" opens an issue with an empty page number; any other type, null
                // included, opens an article using the postid as the article id.
                if ("2".equals(post.getPosttype()))
                    listener.onIssueOpen(post.getMagid(), post.getIssid(), "");
                else
                    listener.onArticleOpen(post.getPostid(), post.getMagid(), post.getIssid());
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post's like flag is passed in the isLike slot.
                listener.onUserPostsOpen(post.getUsrid(), post.getIslike());
            }
        });
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikesOpen(post.getPostid());
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the picture as the ImageView holds it now, which is null if nothing has
                // been set yet, together with the post.
                listener.onPostIconLoaded(holder.image.getDrawable(), post);
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fbId = UserPrefs.getInstance(context).getStringPref("fbId");
                // Without a saved fbId the listener is asked for the login, and the like state
                // stays as it is.
                if (fbId == null || fbId.isEmpty()) {
                    listener.openFollowingLogin();
                    return;
                }
                // "1" becomes "0", anything else "1". The listener gets action type "1" with the
                // new status, and the post is updated at once, before any reply.
                String likeStatus = "1".equals(post.getIslike()) ? "0" : "1";
                listener.onShareRequested(post.getPostid(), "1", post.getUsrid(), likeStatus);
                post.setIslike(likeStatus);
                notifyDataSetChanged();
            }
        });
    }
}
