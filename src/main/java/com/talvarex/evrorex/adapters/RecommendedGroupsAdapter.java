/*
 * Binds the recommended groups into a grid, reusing FollowingGroupsAdapter's holder and item
 * layout, and sends taps to listeners supplied by the host. The adapter holds both the recommended
 * and the followed list. When a signed-in user taps Follow, the group moves from one list to the
 * other in place, this grid redraws, and both lists go to the refresh listener so the other grid
 * can redraw too. When no one is signed in, neither list is touched and both are handed to the
 * login listener with the wanted status. updateGroups and setGroups replace both lists and rebind
 * every cell.
 */
package com.talvarex.evrorex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.List;

/**
 * The community groups recommended to the user, as a grid: a tap opens the group's posts (a user's
 * posts for a user entry, type "2"), Follow joins it and moves it to the followed groups; without
 * a signed-in user (empty id) the host asks for the login first.
 */
public class RecommendedGroupsAdapter extends RecyclerView.Adapter<FollowingGroupsAdapter.GroupHolder> {

    /**
     * Adds a user-posts route to the group click callbacks; entries of type "2" are opened through
     * it instead of through openGroup.
     */
    public interface UserClickListener extends FollowingGroupsAdapter.GroupClickListener {
        void openUserPosts(String topUserId, String isFollow);
    }

    /** Hears of a change in both lists, so that the other grid can show it. */
    public interface GroupsRefreshListener {
        void refreshGroupLists(List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups);
    }

    /**
     * Receives the group id, its type, the wanted follow status and both lists, so the host has
     * all it needs to finish the follow after login.
     */
    public interface FollowListener extends FollowingGroupsAdapter.JoinListener {
        void openLoginForGroup(String grpId, String type, String followStatus, List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups);
    }

    private final UserClickListener clickListener;
    private final GroupsRefreshListener refreshListener;
    private final FollowListener followListener;
    private final String userId;
    private final ImageLoader imageLoader;
    private List<GroupsModel> recommendedGroups;
    private List<GroupsModel> followedGroups;
    /**
     * Width in pixels applied to every cell; zero or less leaves the width from the item layout.
     */
    private int itemWidth;

    public RecommendedGroupsAdapter(Context context, UserClickListener clickListener, GroupsRefreshListener refreshListener,
                                    List<GroupsModel> recommendedGroups, List<GroupsModel> followedGroups, String userId,
                                    FollowListener followListener, int itemWidth) {
        this.clickListener = clickListener;
        this.refreshListener = refreshListener;
        this.recommendedGroups = recommendedGroups;
        this.followedGroups = followedGroups;
        this.userId = userId;
        this.followListener = followListener;
        this.itemWidth = itemWidth;
        this.imageLoader = new ImageLoader(context);
    }

    /**
     * Stores the new width before setGroups redraws, so every rebound cell picks it up.
     */
    public void updateGroups(int itemWidth, List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups) {
        this.itemWidth = itemWidth;
        setGroups(followedGroups, recommendedGroups);
    }

    public void setGroups(List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups) {
        this.followedGroups = followedGroups;
        this.recommendedGroups = recommendedGroups;
        // Rebinds every cell because either list may have changed completely.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Only recommended groups are shown; followedGroups is kept just so a followed group can
        // be moved into it and handed on.
        return recommendedGroups.size();
    }

    @Override
    public FollowingGroupsAdapter.GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowingGroupsAdapter.GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.following_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FollowingGroupsAdapter.GroupHolder holder, int position) {
        final GroupsModel group = recommendedGroups.get(position);
        // A positive width replaces the layout width on the inflated cell's params; otherwise the
        // layout's own width stays.
        if (itemWidth > 0) holder.itemView.getLayoutParams().width = itemWidth;
        holder.name.setText(group.getName());
        // Every cell in this grid shows Follow, whatever the group's isFollow value.
        holder.follow.setText("Follow");
        imageLoader.loadImage(group.getImage(), holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(group.getType()))
                    clickListener.openUserPosts(group.getGrpid(), group.getIsFollow());
                else
                    clickListener.openGroup(group.getFollows(), group.getPosts(), group.getGrpid(), group.getName(), group.getIsFollow(), group.getType());
            }
        });
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty user id counts as signed out, so nothing changes locally.
                if (userId == null || userId.isEmpty()) {
                    followListener.openLoginForGroup(group.getGrpid(), group.getType(), "1", followedGroups, recommendedGroups);
                    return;
                }
                // "1" follows.
                followListener.followGroup(group.getGrpid(), group.getType(), "1");
                group.setIsFollow("1");
                // Removing by object rather than by position stays correct even after other cells
                // moved, because the listener captured the model when it was bound.
                recommendedGroups.remove(group);
                followedGroups.add(group);
                notifyDataSetChanged();
                // The listener gets the same list objects this adapter now holds, already updated.
                refreshListener.refreshGroupLists(followedGroups, recommendedGroups);
            }
        });
    }
}
