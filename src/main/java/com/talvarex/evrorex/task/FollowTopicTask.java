/*
 * Sends a follow or unfollow request for a keyword and reports the server's answer to a listener.
 * The constructor stores the context, listener and follow flag, then starts the task with its
 * parameters. followTopic builds the request body and runs the call, and deliverFollowing passes a
 * non-null result back together with the original flag.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.provider.Settings;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import retrofit2.Call;
import retrofit2.Response;

public class FollowTopicTask extends CoroutineAsyncTask {

    private Context context;
    private FollowTopicListener listener;
    private String isFollow;

    public FollowTopicTask(Context context, FollowTopicListener listener, String keyword, String isFollow, String userId, String lang){
        super("FollowUnfollowTopicsTask");
        this.context = context;
        this.isFollow = isFollow;
        this.listener = listener;
        // The order lang, userId, isFollow, keyword must match the indices that followTopic reads.
        execute(new String[]{lang, userId, isFollow, keyword});
    }

    @Override
    public Object doInBackground(Object[] params) {
        return followTopic((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverFollowing((Following) result);
    }

    public Following followTopic(String... params){
        UserId followTopic = new UserId();
        followTopic.setLang(params[0]);
        followTopic.setUid(params[1]);
        // The follow flag is sent as the request type.
        followTopic.setType(params[2]);
        followTopic.setKeyword(params[3]);
        followTopic.setOs("android");
        // The device's Android ID is sent as the udid.
        followTopic.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));


        // Authenticated with the user token from UserPrefs; the call blocks until the server
        // answers or the request fails.
        Call<Following> follow = ApiServiceFactory.userMetaServiceByFlag().addToFollowOrUnFollow(UserPrefs.getInstance(context).getUserTokenFrom(context), followTopic);
        try {
            Response<Following> result = follow.execute();
            if (result.isSuccessful()) {
                return result.body();
            } else {
                String errorCode = String.valueOf(result.code());
                String url = follow.request().url().toString();
                new EventTracker().trackError(new Exception("FollowUnfollowTopics API failed"), errorCode, url);
            }
        }catch (Exception e){
            String url = follow.request().url().toString();
            new EventTracker().trackError(e, "EXCEPTION", url);
        }
        return null;
    }

    public void deliverFollowing(Following following){
        super.onPostExecute(following);
        // Error statuses, exceptions and empty bodies produce no callback, so the listener hears
        // only about successful responses that carry a body.
        if(following != null && listener != null){
            listener.onFollowChanged(following, isFollow);
        }
    }

    public interface FollowTopicListener{
        void onFollowChanged(Following following, String isFollow);
    }
}
