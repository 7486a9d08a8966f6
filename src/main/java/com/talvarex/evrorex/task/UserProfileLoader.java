/*
 * Requests one community user's profile in the background and passes the decoded list straight to
 * the listener. Unlike UserPostsLoader, it has no separate failure callback.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.UserProfileModel;

import java.util.List;

/**
 * Loads a community user's profile as the viewer sees it. The constructor starts it; a failed call
 * reports null.
 */
public class UserProfileLoader extends CoroutineAsyncTask {

    public interface UserProfileListener {
        void onUserProfileLoaded(List<UserProfileModel> userProfileModel);
    }

    private final UserProfileListener listener;

    public UserProfileLoader(UserProfileListener listener, String profileUserId, String viewerId) {
        super("UserProfileLoader");
        this.listener = listener;
        // The order matters because doInBackground passes args[0] and args[1] to
        // communityUserProfile unchanged: the profile's user id first, then the viewer's id.
        execute(new String[]{profileUserId, viewerId});
    }

    @Override
    public Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        try {
            return ApiClient.getCommunityService().communityUserProfile(args[0], args[1]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The listener receives null when the request threw or the body was empty, so
        // onUserProfileLoaded must handle null.
        listener.onUserProfileLoaded((List<UserProfileModel>) result);
    }
}
