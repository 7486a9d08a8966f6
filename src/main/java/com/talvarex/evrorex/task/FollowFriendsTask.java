package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.UserFollow;

/**
 * Sends the user's Facebook friends (the Graph "data" array as JSON) so that the user follows
 * them. The constructor starts it; onFriendsFollowed gets null when the call fails.
 */
public abstract class FollowFriendsTask extends CoroutineAsyncTask {

    public FollowFriendsTask(String friendsJson, String uuid) {
        super("FollowFriendsTask");
        execute(new String[]{friendsJson, uuid});
    }

    public abstract void onFriendsFollowed(UserFollow user);

    @Override
    public Object doInBackground(Object[] params) {
        String[] p = (String[]) params;
        try {
            return ApiClient.getCommunityService().addFbFrnd(p[1], p[0]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        onFriendsFollowed((UserFollow) result);
    }
}
