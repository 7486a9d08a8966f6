/*
 * Listens for broadcasts and checks whether the action is com.evrorex.pushreceived, but takes no
 * action for it or for any other action.
 */
package com.talvarex.evrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            String action=intent.getAction();

            if (action.equals("com.evrorex.pushreceived")) {
                // Nothing is done for this broadcast.
            }
        }
    }
}
