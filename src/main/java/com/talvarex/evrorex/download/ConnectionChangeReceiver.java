/*
 * Answers each connectivity broadcast with a single online flag for the listener. The flag is
 * judged from the active network's capabilities when the broadcast arrives, not from the intent's
 * extras.
 */
package com.talvarex.evrorex.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Registered for connectivity changes; tells its listener whether the device is online now.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        /**
         * The method has an empty default body, so an implementation may leave it out.
         */
        default void onConnectionChanged(boolean isOnline) {
        }
    }

    private final ConnectivityListener listener;

    public ConnectionChangeReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        // A missing manager, missing capabilities or no internet capability each count as offline.
        boolean online = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (listener != null) {
            listener.onConnectionChanged(online);
        }
    }
}
