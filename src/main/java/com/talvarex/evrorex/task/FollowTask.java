/*
 * Fetches one article's details in the background and reports the outcome to the screen that
 * started the task. The constructor takes the screen as the listener and starts the request at
 * once. A non-null body goes to onArticleSelected; anything else goes to onRefreshRequested.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetArticle;

import retrofit2.Response;

/**
 * Fetches the article a community post shares (article id, magazine id, issue id) and hands it to
 * the screen that started it, which must implement FollowUserTaskListener. The constructor starts
 * it.
 */
public class FollowTask extends CoroutineAsyncTask {

    public interface FollowUserTaskListener {
        void onArticleAction(Context context, GetArticle article, String first, String second, String third, String fourth);

        void onArticleSelected(GetArticle article);

        void onRefreshRequested();
    }

    private final FollowUserTaskListener listener;

    public FollowTask(Context context, String articleId, String magazineId, String issueId) {
        super("FollowTask");
        // The context must implement FollowUserTaskListener, or this cast throws
        // ClassCastException before the request starts.
        this.listener = (FollowUserTaskListener) context;
        execute(new String[]{articleId, magazineId, issueId});
    }

    @Override
    public Object doInBackground(Object[] params) {
        String[] ids = (String[]) params;
        try {
            // The service takes the ids in a different order from the constructor: magazine id
            // (ids[1]), issue id (ids[2]), then article id (ids[0]).
            Response<GetArticle> response = ApiServiceFactory.magArticlesService().getArticleDetailsByID(ids[1], ids[2], ids[0]).execute();
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result comes from an exception or an empty response body, and both lead to a
        // refresh request.
        if (result != null) {
            listener.onArticleSelected((GetArticle) result);
        } else {
            listener.onRefreshRequested();
        }
    }
}
