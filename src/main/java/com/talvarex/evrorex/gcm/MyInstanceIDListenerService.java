/*
 * Stores each refreshed Firebase instance-ID token under "reg_id" in UserPrefs and registers it
 * with CleverTap as the FCM push token. A null token is ignored, and any exception from either
 * step is printed and swallowed, so a failed save does not stop the refresh callback.
 */
package com.talvarex.evrorex.gcm;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private UserPrefs prefs;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            try {
                prefs = UserPrefs.getInstance(this);
                prefs.putString("reg_id", refreshedToken );
                CleverTapAPI.getDefaultInstance(this).pushFcmRegistrationId(refreshedToken, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
