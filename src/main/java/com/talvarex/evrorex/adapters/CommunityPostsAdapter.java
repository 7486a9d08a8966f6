/*
 * Shows a RecyclerView whose first row is a profile header when user details are given; the rows
 * after it map to the posts list, shifted by that one-row offset. The host feeds pages in through
 * updatePosts and applies the results of likes, follows and deletes through updateLikeCount,
 * updateFollowState and removePost, and each of these redraws the whole list. Taps on a post leave
 * through two listeners: PostFollowListener for like and follow when the user is signed in, and
 * PostActionListener for every other tap, including likes and follows made while signed out.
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
import com.talvarex.evrorex.models.CommunityUserDetails;
import com.talvarex.evrorex.models.PostModels;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.List;

/**
 * The community posts of one user (or the posts a user liked): the profile on top when it is
 * given, then each post with its like, follow, share and report actions. The owner gets a delete
 * button on each post while editing is enabled.
 */
public class CommunityPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the host does for a post's user, article, report and share taps, and for deletes. */
    public interface PostActionListener {
        void onUserTapped(String userId, String postUserId, String userName);

        void onErrorMessage(String message);

        void deletePost(String postId, String postUserId, String position);

        void onCommentTapped(String postId, String magazineId, String issueId);

        void onReportTapped(String postId, String postUserId, String title);

        void onPostImageTapped(Drawable drawable, PostModels.Post post);
    }

    /** Sends a like or a follow for a post; the host updates the adapter on success. */
    public interface PostFollowListener {
        void likePost(int position, String postId, String actionType, String likeStatus, String postUserId);

        void followUser(String type, String followStatus, String postUserId);
    }

    private static final int TYPE_PROFILE = 0;
    private static final int TYPE_POST = 1;

    private final Context context;
    private final CommunityUserDetails userDetails;
    /**
     * The list passed to the constructor is kept and changed in place by updatePosts, removePost
     * and the update methods, so the caller's list changes with it.
     */
    private final List<PostModels.Post> posts;
    private final boolean isOwner;
    private final PostActionListener actionListener;
    private final PostFollowListener followListener;
    private final ImageLoader imageLoader;
    /**
     * Starts false, so delete buttons stay hidden, even for the owner, until setEnabled(true).
     */
    private boolean enabled = false;

    public CommunityPostsAdapter(Context context, CommunityUserDetails userDetails, List<PostModels.Post> posts, boolean isOwner,
                                 PostActionListener actionListener, PostFollowListener followListener) {
        this.context = context;
        this.userDetails = userDetails;
        this.posts = posts;
        this.isOwner = isOwner;
        this.actionListener = actionListener;
        this.followListener = followListener;
        this.imageLoader = new ImageLoader(context);
    }

    /** Adds a page at the end, or replaces the list when refreshing. */
    public void updatePosts(List<PostModels.Post> newPosts, boolean refresh) {
        // With refresh the old rows go first; without it newPosts is appended, so adding the same
        // page twice shows its posts twice.
        if (refresh) posts.clear();
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    public void removePost(int position) {
        // position is an index into posts, not an adapter position: with a header, adapter row 3
        // is posts index 2. The delete handler passes this posts index to deletePost as a string.
        posts.remove(position);
        notifyDataSetChanged();
    }

    public void updateLikeCount(int position, String likeCount) {
        // Stores the count given by the host and flips the local like flag: "1" becomes "0", and
        // any other value, null included, becomes "1".
        PostModels.Post post = posts.get(position);
        post.setLikecount(likeCount);
        post.setIslike("1".equals(post.getIslike()) ? "0" : "1");
        notifyDataSetChanged();
    }

    /** Flips the follow state of every post by that user. */
    public void updateFollowState(String postUserId) {
        for (PostModels.Post post : posts) {
            // A null postUserId matches no post, so nothing changes, but the list is still
            // redrawn.
            if (postUserId != null && postUserId.equals(post.getUsrid()))
                post.setIsfollow("1".equals(post.getIsfollow()) ? "0" : "1");
        }
        notifyDataSetChanged();
    }

    /** Shows or hides the owner's delete buttons. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * 1 when a profile header sits at adapter position 0, else 0; getItemViewType, getItemCount
     * and onBindViewHolder all shift rows by it.
     */
    private int offset() {
        return userDetails != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with a header and 5 posts the count is 6: position 0 is the profile, and
        // positions 1 to 5 bind posts 0 to 4.
        return position < offset() ? TYPE_PROFILE : TYPE_POST;
    }

    @Override
    public int getItemCount() {
        return posts.size() + offset();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROFILE)
            return new ProfileHolder(inflater.inflate(R.layout.community_user_header, parent, false));
        return new PostHolder(inflater.inflate(R.layout.community_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileHolder) {
            ProfileHolder profile = (ProfileHolder) holder;
            profile.name.setText(userDetails.getUserName());
            profile.counts.setText(userDetails.getFollowersCount() + " Followers  " + userDetails.getFollowingCount() + " Following");
            imageLoader.loadImage(userDetails.getUserIamge(), profile.image);
            return;
        }
        final PostHolder postHolder = (PostHolder) holder;
        // The click handlers below capture this posts index; it stays in step with the rows
        // because every change method here rebinds all rows.
        final int index = position - offset();
        final PostModels.Post post = posts.get(index);
        // Sign-in is read once per bind, so signing in after a row is bound only changes that
        // row's taps on its next bind.
        final boolean signedIn = isSignedIn();

        postHolder.userName.setText(post.getUsrname());
        postHolder.title.setText(post.getTitle());
        // A null like count shows as "0 Likes".
        postHolder.likeCount.setText((post.getLikecount() == null ? "0" : post.getLikecount()) + " Likes");
        postHolder.like.setText("1".equals(post.getIslike()) ? "Unlike" : "Like");
        postHolder.follow.setText("1".equals(post.getIsfollow()) ? "UnFollow" : "Follow");
        // The delete button appears only when this is the owner's list and editing is enabled.
        postHolder.delete.setVisibility(isOwner && enabled ? View.VISIBLE : View.GONE);
        imageLoader.loadImage(post.getImage(), postHolder.image);

        // A tap on the post image sends the post, magazine and issue ids to onCommentTapped.
        postHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCommentTapped(post.getPostid(), post.getMagid(), post.getIssid());
            }
        });
        // The share button hands the image's current drawable, whatever is loaded at tap time,
        // together with the post to onPostImageTapped.
        postHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPostImageTapped(postHolder.image.getDrawable(), post);
            }
        });
        postHolder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onReportTapped(post.getPostid(), post.getUsrid(), post.getTitle());
            }
        });
        postHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The posts index goes as a string, for the host to pass back to removePost.
                actionListener.deletePost(post.getPostid(), post.getUsrid(), String.valueOf(index));
            }
        });
        postHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends actionType "1" with the wanted like state, the opposite of the current
                // flag; the shown count and flag change only when the host calls updateLikeCount.
                if (signedIn)
                    followListener.likePost(index, post.getPostid(), "1", "1".equals(post.getIslike()) ? "0" : "1", post.getUsrid());
                else
                    actionListener.onErrorMessage("Sign in to like posts");
            }
        });
        postHolder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" follows and "2" unfollows; without a sign-in the host opens the login.
                String followStatus = "1".equals(post.getIsfollow()) ? "2" : "1";
                if (signedIn)
                    followListener.followUser("2", followStatus, post.getUsrid());
                else
                    actionListener.onUserTapped(post.getUsrid(), "2", followStatus);
            }
        });
    }

    /**
     * Signed in means the "fbId" preference is neither null nor empty.
     */
    private boolean isSignedIn() {
        String fbId = UserPrefs.getInstance(context).getStringPref("fbId");
        return fbId != null && !fbId.isEmpty();
    }

    /**
     * Row view for the profile header: name, follower and following counts, and profile image.
     */
    static class ProfileHolder extends RecyclerView.ViewHolder {
        final TextView name, counts;
        final ImageView image;

        ProfileHolder(View view) {
            super(view);
            name = view.findViewById(R.id.community_header_name);
            counts = view.findViewById(R.id.community_header_counts);
            image = view.findViewById(R.id.community_header_image);
        }
    }

    /**
     * Row view for one post; onBindViewHolder replaces every click listener on each bind, so a
     * recycled row never keeps the previous post's handlers.
     */
    static class PostHolder extends RecyclerView.ViewHolder {
        final TextView userName, title, likeCount;
        final ImageView image;
        final Button like, follow, share, report, delete;

        PostHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.community_post_user_name);
            title = view.findViewById(R.id.community_post_title);
            likeCount = view.findViewById(R.id.community_post_like_count);
            image = view.findViewById(R.id.community_post_image);
            like = view.findViewById(R.id.community_post_like);
            follow = view.findViewById(R.id.community_post_follow);
            share = view.findViewById(R.id.community_post_share);
            report = view.findViewById(R.id.community_post_report);
            delete = view.findViewById(R.id.community_post_delete);
        }
    }
}
