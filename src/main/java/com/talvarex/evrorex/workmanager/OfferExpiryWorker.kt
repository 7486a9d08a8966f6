/*
 * Marks the campaign as expired when this work runs. It records the state through
 * updateCampaignState and the campaignStatus pref, then sends a local "offerExpiry" broadcast so
 * listeners can refresh. It always reports success.
 */
package com.talvarex.evrorex.workmanager

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.updateCampaignState

class OfferExpiryWorker(private val appContext: Context, params: WorkerParameters) :
    CoroutineWorker(
        appContext, params
    ) {
    override suspend fun doWork(): Result {
        val refreshIntent = Intent("offerExpiry")
        refreshIntent.putExtra("offerExpired", true)
        updateCampaignState(appContext, "expired", true)
        UserPrefs.getInstance(appContext)
            .putStringValue("campaignStatus", "expired")
        // Sent after both state updates, so a receiver that reads them sees "expired".
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(refreshIntent)
        return Result.success()
    }
}
