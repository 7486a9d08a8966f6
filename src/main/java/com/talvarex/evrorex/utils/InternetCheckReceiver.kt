package com.talvarex.evrorex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.talvarex.evrorex.R

/** Registered while a news story is open: tells the reader when the connection is lost. */
class InternetCheckReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.please_check_your_internet, Toast.LENGTH_SHORT).show()
        }
    }
}
