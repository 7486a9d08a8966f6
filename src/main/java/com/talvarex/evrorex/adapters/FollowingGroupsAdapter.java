/*
 * Shows the followed groups as a grid of name, picture and an UnFollow button, each cell
 * optionally forced to a given width. The adapter keeps the caller's two lists by reference.
 * Unfollowing a group tells the join listener and marks the group "0". It then moves the group
 * from the followed list to the recommended one, redraws, and passes both lists to the groups
 * listener so the other grid can refresh. setGroups and updateGroups swap in new lists and redraw.
 */
package com.talvarex.evrorex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GroupsModel;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.List;

/**
 * The community groups the user follows, as a grid: a tap opens the group's posts, UnFollow
 * leaves it and moves it to the recommended groups.
 */
public class FollowingGroupsAdapter extends RecyclerView.Adapter<FollowingGroupsAdapter.GroupHolder> {

    public interface GroupClickListener {
        void openGroup(String follows, String posts, String grpId, String title, String isFollow, String type);
    }

    /** Hears of a change in both lists, so that the other grid can show it. */
    public interface GroupsListener {
        void updateGroupLists(List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups);
    }

    public interface JoinListener {
        void followGroup(String groupId, String type, String followStatus);
    }

    private final GroupClickListener clickListener;
    private final GroupsListener groupsListener;
    private final JoinListener joinListener;
    private final ImageLoader imageLoader;
    /**
     * Held without copying, so removals and additions here change the caller's lists too; both
     * must be non-null, as getItemCount and the unfollow click use them directly.
     */
    private List<GroupsModel> followedGroups;
    private List<GroupsModel> recommendedGroups;
    /**
     * Cell width in pixels; zero or less leaves the width from the layout.
     */
    private int itemWidth;

    public FollowingGroupsAdapter(Context context, GroupClickListener clickListener, List<GroupsModel> followedGroups,
                                  List<GroupsModel> recommendedGroups, GroupsListener groupsListener, JoinListener joinListener, int itemWidth) {
        this.clickListener = clickListener;
        this.followedGroups = followedGroups;
        this.recommendedGroups = recommendedGroups;
        this.groupsListener = groupsListener;
        this.joinListener = joinListener;
        this.itemWidth = itemWidth;
        this.imageLoader = new ImageLoader(context);
    }

    /**
     * Takes a new cell width along with the lists, then redraws through setGroups, so the width
     * reaches every rebound cell.
     */
    public void updateGroups(int itemWidth, List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups) {
        this.itemWidth = itemWidth;
        setGroups(followedGroups, recommendedGroups);
    }

    public void setGroups(List<GroupsModel> followedGroups, List<GroupsModel> recommendedGroups) {
        this.followedGroups = followedGroups;
        this.recommendedGroups = recommendedGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return followedGroups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.following_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        final GroupsModel group = followedGroups.get(position);
        // Applied on bind rather than on creation, so a width set later through updateGroups
        // reaches recycled cells too.
        if (itemWidth > 0) holder.itemView.getLayoutParams().width = itemWidth;
        holder.name.setText(group.getName());
        // Every cell here is a followed group, so the button always reads UnFollow.
        holder.follow.setText("UnFollow");
        imageLoader.loadImage(group.getImage(), holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the group's counts, id, name, follow flag and type straight through; the
                // adapter opens nothing itself.
                clickListener.openGroup(group.getFollows(), group.getPosts(), group.getGrpid(), group.getName(), group.getIsFollow(), group.getType());
            }
        });
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2" unfollows.
                joinListener.followGroup(group.getGrpid(), group.getType(), "2");
                // The lists change at once, without waiting on followGroup; the group object is
                // moved, not copied, so its "0" flag travels with it into the recommended list.
                group.setIsFollow("0");
                followedGroups.remove(group);
                recommendedGroups.add(group);
                notifyDataSetChanged();
                // Called after the move, so the listener sees both lists in their new state, e.g.
                // 5 followed and 3 recommended become 4 and 4.
                groupsListener.updateGroupLists(followedGroups, recommendedGroups);
            }
        });
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;
        final Button follow;

        GroupHolder(View view) {
            super(view);
            name = view.findViewById(R.id.following_group_name);
            image = view.findViewById(R.id.following_group_image);
            follow = view.findViewById(R.id.following_group_follow);
        }
    }
}
