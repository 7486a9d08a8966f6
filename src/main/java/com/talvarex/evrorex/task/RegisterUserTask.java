/*
 * Sends a Facebook sign-in's profile fields to the community service's createUser call on a
 * background thread. The subclass receives the decoded User in onUserRegistered. The constructor
 * packs the twelve arguments into one array and starts the task immediately.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.User;

/**
 * Registers or updates the community account of a Facebook sign-in (createUser). The constructor
 * starts it; onUserRegistered gets null when the call fails.
 */
public abstract class RegisterUserTask extends CoroutineAsyncTask {

    public RegisterUserTask(String uuid, String fbId, String name, String email, String birthday, String gender,
                            String imageUrl, String isFbUser, String countryCode, String regId, String language, String androidId) {
        super("RegisterUserTask");
        // The array indexes follow the constructor's parameter order, and doInBackground relies on
        // it: 0 uuid, 1 fbId, 2 name, 3 email, 4 birthday, 5 gender, 6 imageUrl, 7 isFbUser, 8
        // countryCode, 9 regId, 10 language, 11 androidId.
        execute(new String[]{uuid, fbId, name, email, birthday, gender, imageUrl, isFbUser, countryCode, regId, language, androidId});
    }

    public abstract void onUserRegistered(User user);

    @Override
    public Object doInBackground(Object[] params) {
        String[] p = (String[]) params;
        try {
            // createUser takes the fields reordered, with the fixed platform "android" as its
            // seventh argument. For example, isFbUser (p[7]) goes second and androidId (p[11])
            // sixth.
            return ApiClient.getCommunityService().createUser(p[0], p[7], p[2], p[4], p[5], p[11], "android", p[1], p[6], p[3], p[10], p[8], p[9]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        onUserRegistered((User) result);
    }
}
