/*
 * Fetches one page of a user's posts and drives the listener through three steps. onLoadStarted
 * comes before the request, then either onPostsLoaded or onPostsLoadFailed. The listener is fixed
 * in the constructor, which then starts the task.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.PostModels;

import java.util.List;

/**
 * Loads one page of a community user's posts (viewer, posting user, store, language, page). The
 * constructor starts it.
 */
public class UserPostsLoader extends CoroutineAsyncTask {

    public interface UserPostsListener {
        void onLoadStarted();

        void onPostsLoaded(List<PostModels.Post> posts);

        void onPostsLoadFailed();
    }

    private final UserPostsListener listener;

    public UserPostsLoader(UserPostsListener listener, String userId, String postUserId, String storeId, String language, String page) {
        super("UserPostsLoader");
        this.listener = listener;
        execute(new String[]{userId, postUserId, storeId, language, page});
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs in onPreExecute, ahead of doInBackground, so the screen can show its loading state
        // before the request begins.
        listener.onLoadStarted();
    }

    @Override
    public Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        try {
            PostModels result = ApiClient.getCommunityService().getPosts(args[0], args[1], args[2], args[3], args[4]).execute().body();
            // Only the post list is handed on. If the body is null, or the request throws, the
            // method returns null instead.
            if (result != null) return result.getPost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // An empty list is not null, so a page with no posts still goes to onPostsLoaded. Only a
        // failed request or a missing body reaches onPostsLoadFailed.
        if (result != null) {
            listener.onPostsLoaded((List<PostModels.Post>) result);
        } else {
            listener.onPostsLoadFailed();
        }
    }
}
