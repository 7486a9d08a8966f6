/*
 * Background trimming of gold lite data for one user ID. enqueueCleanup packs the ID into input
 * data under "uid" and enqueues it as named unique work. doWork reads that ID back. A missing or
 * empty ID ends the work as failed, while any exception from the database call asks WorkManager to
 * retry.
 */
package com.talvarex.evrorex.workmanager

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.database.MagazineDatabase

/**
 * Worker for background gold lite cleanup.
 *
 * Calls MagazineDatabase.trimGoldLite()
 */
class MagGoldLiteCleanupWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val uid = inputData.getString("uid")

        if (uid.isNullOrEmpty()) {
            Log.w("MagGoldLiteCleanup", "No uid provided, skipping cleanup")
            // Failure rather than retry, because a rerun would see the same missing input.
            return Result.failure()
        }

        return try {
            MagazineDatabase(applicationContext).trimGoldLite(uid)
            Log.d("MagGoldLiteCleanup", "Gold lite cleanup completed for uid: $uid")
            Result.success()
        } catch (e: Exception) {
            Log.e("MagGoldLiteCleanup", "Gold lite cleanup failed", e)
            // Retries follow WorkManager's backoff. The request sets no backoff policy, so the
            // default applies.
            Result.retry()
        }
    }

    companion object CleanupScheduler {

        /**
         * Enqueues a one-time cleanup request, replacing a pending one.
         *
         * @param context Context
         * @param uid User ID to clean up
         */
        @JvmStatic
        fun enqueueCleanup(context: Context, uid: String) {
            val inputData = Data.Builder().putString("uid", uid).build()

            val cleanupRequest = OneTimeWorkRequest.Builder(MagGoldLiteCleanupWorker::class.java)
                .setInputData(inputData)
                .build()

            // REPLACE cancels any pending or running request under this name. When calls arrive
            // close together, only the latest uid is cleaned.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "mag_gold_lite_cleanup",
                    androidx.work.ExistingWorkPolicy.REPLACE,
                    cleanupRequest
                )

            Log.d("MagGoldLiteCleanup", "MagGoldLiteCleanupWorker enqueued for uid: $uid")
        }
    }
}
