/*
 * Shows a copy of the given user list, one row per user with name, picture and a Follow or
 * UnFollow label taken from the user's isfollow value. A tap on a row hands the user id and follow
 * state to the listener. A tap on the button asks the listener for the login when no fbId is saved
 * in UserPrefs. Otherwise it runs follow, which sends the change through the community service
 * and, on a "Success" reply, updates that user's isfollow and redraws the list.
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
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.TopUserModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserFollow;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import app.database.MagazineDatabase;

/**
 * A list of community users (friends, top users, followers, likers, group members): a tap opens
 * the user's posts, Follow follows or unfollows, or asks the host for the login first.
 */
public class FollowingFriendsAdapter extends RecyclerView.Adapter<FollowingFriendsAdapter.FriendHolder> {

    public interface FriendActionListener {
        void openFollowLogin(String groupId, String type, String followStatus);

        void openUserPosts(String userId, String isFollow);
    }

    private final Context context;
    /**
     * The adapter's own list, filled by copying references, so later changes to the caller's list
     * don't show here; the user objects themselves are shared, and follow writes into them.
     */
    private final List<TopUserModel> users = new ArrayList<>();
    private final FriendActionListener listener;
    private final ImageLoader imageLoader;

    public FollowingFriendsAdapter(Context context, List<TopUserModel> users, FriendActionListener listener) {
        this.context = context;
        this.users.addAll(users);
        this.listener = listener;
        this.imageLoader = new ImageLoader(context);
    }

    /**
     * Replaces the whole content and redraws every row; newUsers must not be null, as addAll would
     * throw.
     */
    public void updateList(List<TopUserModel> newUsers) {
        users.clear();
        users.addAll(newUsers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.following_friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        final TopUserModel user = users.get(position);
        holder.name.setText(user.getName());
        // Only the exact value "1" counts as followed; "0", null or anything else shows Follow.
        holder.follow.setText("1".equals(user.getIsfollow()) ? "UnFollow" : "Follow");
        imageLoader.loadImage(user.getImage(), holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openUserPosts(user.getUsrid(), user.getIsfollow());
            }
        });
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" follows and "2" unfollows, for a user (type "2").
                String followStatus = "1".equals(user.getIsfollow()) ? "2" : "1";
                // A missing or empty fbId sends the user id to the listener in the groupId slot,
                // with type "2" and the wanted status, and no request is made here.
                String fbId = UserPrefs.getInstance(context).getStringPref("fbId");
                if (fbId == null || fbId.isEmpty())
                    listener.openFollowLogin(user.getUsrid(), "2", followStatus);
                else
                    follow(user, followStatus);
            }
        });
    }

    /**
     * doInBackground makes the call and returns its body, or null on any exception; onPostExecute
     * applies that result to the row.
     */
    private void follow(final TopUserModel user, final String followStatus) {
        new CoroutineAsyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    UserDetails viewer = new MagazineDatabase(context).getUserDetails();
                    // An empty uuid is sent when the database has no user details or the details
                    // have no UUID.
                    String uuid = viewer != null && viewer.getUuID() != null ? viewer.getUuID() : "";
                    // execute() runs the call synchronously inside doInBackground; body() is the
                    // parsed UserFollow reply, which onPostExecute casts.
                    return ApiClient.getCommunityService().usrFollow(user.getUsrid(), uuid, "2", followStatus).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The row changes only on a "Success" status; a null result, from an exception or
                // an empty body, leaves the label as it was.
                if (result != null && "Success".equals(((UserFollow) result).getStatus())) {
                    // Example: isfollow "1" gives followStatus "2"; on success isfollow becomes
                    // "0" and the button reads Follow again.
                    user.setIsfollow(followStatus.equals("1") ? "1" : "0");
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;
        final Button follow;

        FriendHolder(View view) {
            super(view);
            name = view.findViewById(R.id.following_friend_name);
            image = view.findViewById(R.id.following_friend_image);
            follow = view.findViewById(R.id.following_friend_follow);
        }
    }
}
