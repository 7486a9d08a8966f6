// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging): there is no
// push server, so no token and no message ever arrives; subclasses keep their handlers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
