/*
 * Queues download tasks in the shared downloadQueue and runs them one at a time as unique
 * WorkManager jobs of FileDownloadWorker. startDownload adds a task. If any queued entry has the
 * same URL and slot 4, it cancels and drops that URL. Otherwise it starts the queue head when
 * nothing is running. enqueueDownload builds the worker input, attaches a DownloadObserver to the
 * request's WorkInfo and enqueues it; the observer turns RUNNING progress into broadcasts and, on
 * a terminal state, starts the next task. isDownloading, the held observer and live data, progress
 * and currentUrl are shared by these paths, and every status update leaves as an intent limited to
 * this app's package.
 */
package com.talvarex.evrorex.workmanager

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talvarex.evrorex.workmanager.UpdateReceiver.Companion.downloadQueue
import download.DownloadTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import androidx.core.content.ContextCompat

object DownloadScheduler {
    private var workManager: WorkManager? = null
    /**
     * The observer and the live data it is attached to are kept so the next enqueue or
     * cancelDownloads can detach it; observeForever gives no lifecycle to do that automatically.
     */
    private var observer: Observer<WorkInfo?>? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var workInfoLiveData: LiveData<WorkInfo?>? = null
    /**
     * Last integer progress from a RUNNING WorkInfo, echoed by sendStatusBroadcast.
     */
    private var progress = 0
    /**
     * Set when a job is enqueued or running and cleared on a terminal state or cancel;
     * startDownload uses it to choose between starting the queue and only announcing waiting
     * items.
     */
    private val isDownloading = AtomicBoolean(false)
    /**
     * URL reported by the running worker, used by sendStatusBroadcast instead of the task's own
     * URL.
     */
    private var currentUrl = ""
    /**
     * Copies the task into worker input; is_paused is always false, while the task's isPaused flag
     * travels as has_to_update.
     */
    private fun buildWorkData(currentDownload: DownloadTask): Data {
        return Data.Builder()
            .putInt("type", currentDownload.downloadSlot)
            .putString("url", currentDownload.url)
            .putString("fileRoot", currentDownload.fileRoot)
            .putString("fileSubRoot", currentDownload.fileSubRoot)
            .putBoolean("is_special_issue", currentDownload.isSpecialIssue)
            .putString("pageCount", currentDownload.pageCount)
            .putString("edition_title", currentDownload.editionTitle)
            .putString("bucket_name", currentDownload.bucketName)
            .putString("edition_id", currentDownload.editionId)
            .putString("magazine_name", currentDownload.magazineName)
            .putString("magazine_id", currentDownload.magazineId)
            .putString("zero_pdf_position", currentDownload.zeroUrlPdfPosition)
            .putBoolean("is_paused", false)
            .putBoolean("has_to_update", currentDownload.isPaused)
            .build()
    }

    /**
     * Returns the cached instance when set, otherwise WorkManager.getInstance for the context.
     */
    private fun getWorkManager(context: Context): WorkManager {
        return workManager ?: WorkManager.getInstance(context)
    }

    /**
     * Type 6 intent announcing that the task has been accepted into the queue.
     */
    private fun sendQueuedBroadcast(context: Context, currentDownload: DownloadTask) {
        val queuedIntent = Intent("com.talvarex.evrorex").apply {
            setPackage(context.packageName)
            putExtra("type", 6)
            putExtra("url", currentDownload.url)
            putExtra("is_special_issue", currentDownload.isSpecialIssue)
            putExtra("zero_pdf_position", currentDownload.zeroUrlPdfPosition)
            putExtra("is_paused", false)
        }
        context.sendBroadcast(queuedIntent)
    }

    /**
     * Type 0 intent with a fixed speed of 0 and the worker's progress string; any exception while
     * building or sending is printed and swallowed.
     */
    private fun sendProgressBroadcast(context: Context, progress: String, url: String, zeroUrlPdfPosition: String, isSpecialIssue: Boolean) {
        try {
            val progressIntent = Intent("com.talvarex.evrorex").apply {
                setPackage(context.packageName)
                putExtra("type", 0)
                putExtra("process_speed", 0)
                putExtra("process_progress", "$progress")
                putExtra("url", url)
                putExtra("zero_pdf_position", zeroUrlPdfPosition)
                putExtra("is_special_issue", isSpecialIssue)
            }
            context.sendBroadcast(progressIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Type 4 intent that takes url and progress from the shared fields rather than the task, so it
     * reflects the last RUNNING update.
     */
    private fun sendStatusBroadcast(context: Context, zeroUrlPdfPosition: String, has_to_update: Boolean, isSpecialIssue: Boolean) {
        val progressIntent = Intent("com.talvarex.evrorex").apply {
            setPackage(context.packageName)
            putExtra("type", 4)
            putExtra("url", currentUrl)
            putExtra("zero_pdf_position", zeroUrlPdfPosition)
            putExtra("is_special_issue", isSpecialIssue)
            putExtra("process_progress", "$progress")
            putExtra("has_to_update", has_to_update)
        }
        context.sendBroadcast(progressIntent)
    }

    /**
     * Sends a type 0 intent with progress "0" and an empty url for a waiting item, keyed by its
     * zero_pdf_position; a null task fails the !! inside the try, so nothing is sent.
     */
    private fun sendItemProgressBroadcast(
        context: Context,
        currentDownload: DownloadTask?
    ) {
        try {
            println("Item Progress: $0 ${currentDownload?.editionTitle} ${currentDownload?.pageCount}")

            val queuedIntent = Intent("com.talvarex.evrorex").apply {
                setPackage(context.packageName)
                putExtra("type", 0)
                putExtra("process_speed", 0)
                putExtra("process_progress", "0")
                putExtra("url", "")
                putExtra("zero_pdf_position", currentDownload!!.zeroUrlPdfPosition)
                putExtra("is_special_issue", currentDownload.isSpecialIssue)
            }

            context.sendBroadcast(queuedIntent);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enqueueDownload(context: Context, currentDownload: DownloadTask? = null) {
        // An empty queue makes this a no-op, even when currentDownload is given.
        if (downloadQueue.isNotEmpty()) {
            // Keeps the first task per URL, e.g. [A, B, A] becomes [A, B], and reassigns the
            // shared companion list.
            downloadQueue = downloadQueue.distinctBy {
                it.url // Use any key like ID instead
            }.toCollection(ArrayList())

            // An explicit task wins over the queue head; the same choice names the unique work
            // below.
            val data = buildWorkData(currentDownload ?: downloadQueue[0])

            val workRequest = OneTimeWorkRequestBuilder<FileDownloadWorker>()
                .setInputData(data)
                .build()

            isDownloading.set(true)
            // If live data exists but no observer is held, the elvis return ends the method before
            // enqueuing; when live data is null the argument is not evaluated and the method
            // continues.
            workInfoLiveData?.removeObserver(observer ?: return)

            // A fresh observer per request, bound to this context.
            observer = DownloadObserver(context)

            // Looked up by the request id, so only this request's states reach the observer.
            workInfoLiveData =
                getWorkManager(context).getWorkInfoByIdLiveData(workRequest.id)

            // observeForever ignores lifecycles; the observer stays active until removed on a
            // terminal state, the next enqueue or cancelDownloads.
            workInfoLiveData?.observeForever(observer!!)

            // REPLACE cancels any pending or running job with the same downloadingIds-based name
            // before this one runs.
            getWorkManager(context).enqueueUniqueWork(
                "downloadJob_${(currentDownload ?: downloadQueue[0]).downloadingIds}",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }

    private fun isSameUrl(currentDownload: DownloadTask, downLoadTask: DownloadTask): Boolean {
        return downLoadTask.url == currentDownload.url
    }

    /**
     * Cancels every WorkManager job, then detaches the observer and clears the flag; if no
     * observer is held, the elvis return skips the last three steps.
     */
    fun cancelDownloads() {
        workManager?.cancelAllWork()
        workInfoLiveData?.removeObserver(observer ?: return)
        workInfoLiveData = null
        observer = null
        isDownloading.set(false)
    }

    /**
     * Carries WorkInfo updates into the scheduler's shared state and broadcasts; enqueueDownload
     * creates one per request and it detaches itself on terminal states.
     */
    class DownloadObserver(private val context: Context) : Observer<WorkInfo?> {
        override fun onChanged(workInfo: WorkInfo?) {
            handleWorkInfo(workInfo, context)
        }

        private fun handleWorkInfo(workInfo: WorkInfo?, context: Context) {
            if (workInfo == null) return
            when (workInfo.state) {
                // SUCCEEDED leaves the queue untouched here and enqueues the current head again
                // when one remains.
                WorkInfo.State.SUCCEEDED -> {
                    isDownloading.set(false)
                    workInfoLiveData?.removeObserver(this)

                    if (downloadQueue.isNotEmpty()) {
                        Log.d("Download", "Download queue list ${downloadQueue.size}")
                        enqueueDownload(context)
                    } else {
                        workInfoLiveData?.removeObserver(this)
                    }
                }
                // FAILED and CANCELLED drop the queue head before moving on, so this path does not
                // retry that task; enqueueDownload does nothing if the queue is then empty.
                WorkInfo.State.FAILED -> {
                    isDownloading.set(false)
                    workInfoLiveData?.removeObserver(this)
                    if (downloadQueue.isNotEmpty()) {
                        downloadQueue.removeAt(0)
                    }
                    enqueueDownload(context)
                }
                WorkInfo.State.CANCELLED -> {
                    isDownloading.set(false)
                    workInfoLiveData?.removeObserver(this)
                    if (downloadQueue.isNotEmpty()) {
                        downloadQueue.removeAt(0)
                    }
                    enqueueDownload(context)
                }
                // The integer progress key feeds the shared progress field, while the broadcast
                // forwards the worker's separate process_progress string; missing strings become
                // empty.
                WorkInfo.State.RUNNING -> {
                    isDownloading.set(true)
                    progress = workInfo.progress.getInt("progress", 0)
                    currentUrl = workInfo.progress.getString("url") ?: ""

                    sendProgressBroadcast(context,
                        workInfo.progress.getString("process_progress") ?: "",
                        workInfo.progress.getString("url") ?: "",
                        workInfo.progress.getString("zero_pdf_position") ?: "",
                        workInfo.progress.getBoolean("is_special_issue", false))
                    Log.d("Worker","Running")
                }
                else -> {}
            }
        }
    }

    /**
     * Public entry point for one task; the notification prompt runs only when the context is an
     * AppCompatActivity on API 24 or higher, and does not block the steps after it.
     */
    fun startDownload(context: Context, currentDownload: DownloadTask) {
        Log.d("Downloading", "Downloading Files")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            (context as? AppCompatActivity)?.let { activity ->
                val notificationManager =
                    activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // With notifications off, API 33 and up requests POST_NOTIFICATIONS with code 101
                // if not granted and otherwise opens the app's notification settings; API 26 to 32
                // opens those settings; API 24 and 25 show nothing.
                if (!notificationManager.areNotificationsEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (activity.checkSelfPermission(
                                Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            activity.requestPermissions(
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                101
                            )
                        } else {
                            val settingsIntent =
                                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                    putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }

                            ContextCompat.startActivity(context, settingsIntent, null)
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val settingsIntent =
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }

                        ContextCompat.startActivity(context, settingsIntent, null)
                    }
                }
            }
        }

        // The task is added before the duplicate check, so a task whose own downloadSlot is 4
        // matches itself.
        downloadQueue.add(currentDownload)
        if (downloadQueue.isNotEmpty()) {
            val isDuplicate = downloadQueue.firstOrNull {
                it.url == currentDownload.url && it.downloadSlot==4
            }
            // This branch removes the URL instead of queueing it: it prunes finished work, sends a
            // type 4 status with has_to_update true, drops every entry with the URL, cancels the
            // running job named by this task's downloadingIds and starts whatever remains.
            if (isDuplicate!=null) {
                if (currentDownload.zeroUrlPdfPosition != null) {
                    getWorkManager(context).pruneWork()
                    sendStatusBroadcast(context, currentDownload.zeroUrlPdfPosition!!,true,currentDownload.isSpecialIssue)
                }
                downloadQueue.removeIf {
                    isSameUrl(currentDownload, it)
                }

                if (isDownloading.get()) {
                    isDownloading.set(false)
                    getWorkManager(context).cancelUniqueWork("downloadJob_${currentDownload.downloadingIds}")
                }

                if (downloadQueue.isNotEmpty()) {
                    enqueueDownload(context)
                }
                return
            }
        }
        // Reached only when no slot-4 entry with this URL matched.
        sendQueuedBroadcast(context, currentDownload)

        // Example: with A already queued and nothing running, adding A again gives two A entries,
        // so A itself is passed and distinctBy later collapses the pair to one.
        if (!isDownloading.get()) {
            val duplicateDownloadIdList = downloadQueue.filter { it.url == currentDownload.url }

            if (duplicateDownloadIdList.size > 1) {
                enqueueDownload(context,currentDownload)
            } else {
                enqueueDownload(context)
            }
        }
        else{
            // While a job runs, each waiting item from index 1 on gets a zero-progress broadcast;
            // index 0 is skipped as the one in progress.
            if (downloadQueue.size > 1) {
                for (i in 1 until downloadQueue.size) {
                    Log.d("Download", "Sending progress broadcast:" + downloadQueue[i].url)
                    sendItemProgressBroadcast(context, downloadQueue[i])
                }
            }
        }
    }
}
