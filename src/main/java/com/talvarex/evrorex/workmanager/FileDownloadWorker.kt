/*
 * Downloads queued issues as numbered PDF pages inside a WorkManager coroutine worker, working
 * from the shared list in UpdateReceiver.downloadQueue, whose head is the issue the other methods
 * act on. Input type 6 removes duplicate URLs from the queue and starts the head through
 * processQueue, startDownload and resumeFrom, which fetch each missing page through
 * ensurePageDownloaded and downloadPdf; input type 4 closes an edition through notifyEdition and
 * finishEdition. After each saved page, onPageDone advances the counters and publishes WorkManager
 * progress. Once every page is in, it posts a completion notification and an app-only broadcast
 * and drops the head. File paths and counters live in fields reset when an issue ends, and all
 * these calls run synchronously inside doWork on the IO dispatcher.
 */
package com.talvarex.evrorex.workmanager

import android.accounts.NetworkErrorException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SharingActivity
import com.talvarex.evrorex.download.DFileAlreadyExistException
import com.talvarex.evrorex.download.DNoMemoryException
import com.talvarex.evrorex.utils.listFilesRecursive
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import app.evrorex.client.DatabaseHelper
import download.DownloadPrefs
import download.DownloadTask
import download.NetworkUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileDownloadWorker(private val context: Context, private val workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {
    private var isSpecialIssue = false
    private var isBulkDownload = false
    private var hasToUpdate = false
    /**
     * Set by downloadPdf and never cleared in this class, so once a page has been fetched
     * processQueue no longer starts the head and only posts zero progress for the rest of the
     * queue.
     */
    private var isPageDownloading = false
    private var currentDownload: DownloadTask? = null
    /**
     * Zero-based number of the next page; it starts at the resume point found in startDownload,
     * grows in onPageDone and is sent raw as process_progress by sendUpdateBroadcast.
     */
    private var pageIndex = 0

    private  lateinit var notificationManager: NotificationManager
    private var tempFile: File? = null
    private var target: File? = null
    private var url: URL? = null
    private var urlFileName: String? = null
    private var bucketName: String? = null
    private var fileRoot: String? = null

    private var myBuilder: NotificationCompat.Builder? = null
    /**
     * Pages finished for the current issue, compared with its pageCount in onPageDone; it starts
     * at the same resume value as pageIndex, so files already on disk count toward completion.
     */
    private var pagesDone = 0
    private var issuesDone = 0
    /**
     * Content-Length from the last HEAD response; -1 means the server sent none, which downloadPdf
     * treats as an error for the whole queue.
     */
    private var contentSize: Long = 0
    private var downloadHelper: DatabaseHelper? = null
    private var issueProgress = 0
    /**
     * Never reassigned in this class, so every lookup through it reads the head of the queue.
     */
    private var count = 0
    private var pageCount = "0"
    private var fileSubRoot = ""
    private var zeroPdfPosition = ""
    private var editionTitle = ""
    private var editionId = ""
    private var magazineId = ""
    private var magazineName = ""
    /**
     * Channel id (as a string) for the notifications built here and the id cancelNotification
     * removes; type 6 input raises it by one before the channel is created, so such a run uses
     * 122.
     */
    private var notification_id = 121
    private var downloadUrl = ""

    /**
     * Fetches pages index through pageCount - 1 of the queue head in order: with pageCount "10"
     * and index 3, pages 3 to 9 are fetched. An index already at or past pageCount is counted as
     * one more finished page instead. Only the two listed download exceptions are swallowed;
     * network and I/O errors from ensurePageDownloaded reach doWork, which asks WorkManager to
     * retry.
     */
    private fun resumeFrom(index: Int) {
        try {
            if (index >= UpdateReceiver.downloadQueue[count].pageCount?.toInt() ?: 0) {
                onPageDone()

            } else {
                for (i in index until (UpdateReceiver.downloadQueue[count].pageCount?.toInt() ?: 0)) {
                    ensurePageDownloaded(i)
                }
            }
        } catch (e2: DFileAlreadyExistException) {
            e2.printStackTrace()
        } catch (e2: DNoMemoryException) {
            e2.printStackTrace()
        }
    }

    private fun startDownload(download: DownloadTask) {
        Log.d("Download", "Worker downloading file")
        // Created before listing, so a fresh issue resumes from an empty folder; the result of
        // mkdirs is not checked.
        val dirFile = File(download.fileRoot)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        downloadUrl = download.url
        bucketName = download.bucketName
        fileRoot = download.fileRoot // Use file root directly from download task
        try {
            url = URL(downloadUrl)
            // The last path segment of the URL, or "pdf" if the URL does not parse;
            // ensurePageDownloaded and downloadPdf replace it with per-page names.
            urlFileName = File(url?.file ?: "pdf").name
        } catch (e: Exception) {
            urlFileName = "pdf"
            e.printStackTrace()
        }

        target = File(fileRoot, urlFileName ?: "")
        tempFile = File(fileRoot, urlFileName + TEMP_SUFFIX)
        // The count of files already in the folder, searched recursively, decides where to resume:
        // 5 files give start index 4 and pagesDone 4, while 0 or 1 file starts at 0.
        val downloadedPages = listFilesRecursive(File(fileRoot ?: ""))
        pageIndex = if (downloadedPages.size > 1) downloadedPages.size - 1 else 0
        pagesDone = pageIndex
        val startIndex = if (downloadedPages.size > 1) downloadedPages.size - 1 else 0
        resumeFrom(startIndex)
    }

    /**
     * Removes only the notification posted under notification_id; completion notices use each
     * task's own notificationId.
     */
    private fun cancelNotification() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notification_id)
    }

    /**
     * Type 6 starts an issue download and type 4 closes an edition; any other or missing type
     * (default -1) leaves the queue untouched. The edition title is also stored in DownloadPrefs
     * under the download URL followed by "title".
     */
    private fun readInputData() {
        val data = workerParameters.inputData
        when (data.getInt("type", -1)) {
            6 -> {
                downloadUrl = data.getString("url") ?: ""
                fileRoot = data.getString("fileRoot")
                fileSubRoot = data.getString("fileSubRoot") ?: ""
                isBulkDownload = data.getBoolean("bulk_download", false)
                bucketName = data.getString("bucket_name")
                pageCount = data.getString("pageCount") ?: ""
                isSpecialIssue = data.getBoolean("is_special_issue", false)
                zeroPdfPosition = data.getString("zero_pdf_position") ?: ""
                editionId = data.getString("edition_id") ?: ""
                DownloadPrefs.savePreference(context, downloadUrl + "title", data.getString("edition_title"))
                editionTitle = data.getString("edition_title") ?: ""
                magazineName = data.getString("magazine_name") ?: ""
                magazineId = data.getString("magazine_id") ?: ""
                notification_id += 1

                // Keeps the first task for each URL and drops later ones, preserving queue order,
                // before the head is started.
                val removeDuplicate = HashSet<String>()
                val filterList: MutableList<DownloadTask> = ArrayList()
                for (item in UpdateReceiver.downloadQueue) {
                    if (removeDuplicate.add(item.url)) {
                        filterList.add(item)
                    }
                }
                UpdateReceiver.downloadQueue = filterList.toCollection(ArrayList())
                processQueue()
            }
            4 -> {
                downloadUrl = data.getString("url") ?: ""
                zeroPdfPosition = data.getString("zero_pdf_position") ?: ""
                hasToUpdate = data.getBoolean("has_to_update", true)
                editionId = data.getString("edition_id") ?: ""
                isSpecialIssue = data.getBoolean("is_special_issue", false)
                // distinct() compares whole tasks by DownloadTask.equals and hashCode, unlike the
                // URL-only filter used for type 6.
                UpdateReceiver.downloadQueue = UpdateReceiver.downloadQueue.distinct().toCollection(ArrayList())
                // Passes withError false, so finishEdition drops the matching edition and, if it
                // was the head, starts the next queued issue.
                notifyEdition(hasToUpdate, zeroPdfPosition, editionId, false, isSpecialIssue)
            }
        }
    }

    /**
     * On Android 8.0 and above, where channels exist, it creates a low-importance channel named by
     * notification_id. It then prepares the shared builder with a tap action that opens
     * SharingActivity on its home screen.
     */
    private fun createNotificationChannel() {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(notification_id.toString(), "magChannel", importance)
            notificationChannel.description = "magDownloadChannel"
            notificationChannel.setShowBadge(false)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The builder is kept across calls; only its settings are refreshed.
        if (myBuilder == null) {
            myBuilder = NotificationCompat.Builder(context, notification_id.toString())
        }

        myBuilder?.setPriority(NotificationCompat.PRIORITY_LOW)?.setContentTitle("1 of 3 of issues is downloading")
            ?.setWhen(System.currentTimeMillis())?.setAutoCancel(true)
            ?.setSmallIcon(R.drawable.mag_notification)?.setColor(0x3399FF)?.setChannelId(notification_id.toString())
        myBuilder?.setSmallIcon(R.drawable.mag_notification)
        val resultIntent = Intent(context, SharingActivity::class.java)
        resultIntent.putExtra("fromDownload", "yes")
        resultIntent.putExtra("to", "home")
        val requestID = 1
        val flags = PendingIntent.FLAG_UPDATE_CURRENT
        // From Android 12 a PendingIntent must declare its mutability, so the immutable flag is
        // used there; older versions update the extras of a matching existing intent.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(context, requestID, resultIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, requestID, resultIntent, flags)
        }
        myBuilder?.setContentIntent(pendingIntent)
    }

    /**
     * Starts the head task unless a page download has already begun. Otherwise, with more than one
     * task, it posts 0% progress for every task after the head; the guard skips i == size.
     */
    private fun processQueue() {
        if (UpdateReceiver.downloadQueue.isNotEmpty() && !isPageDownloading) {
            currentDownload = UpdateReceiver.downloadQueue[0]
            startDownload(currentDownload!!)
        } else if (UpdateReceiver.downloadQueue.size > 1) {
            for (i in 1..UpdateReceiver.downloadQueue.size) {
                if (i < UpdateReceiver.downloadQueue.size) {
                    updateProgress(UpdateReceiver.downloadQueue[i], 0)
                }
            }
        }
    }

    /**
     * Points target and tempFile at "<index>.pdf" under fileRoot. When the device is offline it
     * throws NetworkErrorException, which ends the whole resume loop. A page already on disk whose
     * index is at or past pageCount is counted done first, and the fetch still follows.
     */
    @Throws(NetworkErrorException::class, IOException::class)
    private fun ensurePageDownloaded(index: Int) {
        urlFileName = File("$index.pdf").name
        target = File(fileRoot, urlFileName ?: "")
        tempFile = File(fileRoot, urlFileName + TEMP_SUFFIX)
        if (target?.exists() == true && currentDownload != null && index >= currentDownload!!.pageCount.toInt()) {
                onPageDone()
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            throw NetworkErrorException("Network blocked.")
        }
        downloadPdf(index)
    }


    /**
     * Counts one finished page. When pagesDone reaches the head's pageCount, for example the 8th
     * page of an 8-page issue, it posts completion, removes the head and zeroes the counters.
     * Before that point it publishes progress only while the head is still the current edition.
     */
    private fun onPageDone() {
        pageIndex++
        pagesDone++
        if (currentDownload != null && pagesDone >= currentDownload!!.pageCount.toInt()) {

            // Must run before removeAt(0), because showCompletionNotification reads its title and
            // ids from the head.
            sendCompletionBroadcast()
            if (UpdateReceiver.downloadQueue.isNotEmpty()) {
                UpdateReceiver.downloadQueue.removeAt(0)
            }
            issuesDone++
            pageIndex = 0
            issueProgress = 0
            pagesDone = 0
        } else if (UpdateReceiver.downloadQueue.isNotEmpty() && UpdateReceiver.downloadQueue[count].editionId == currentDownload?.editionId) {
            Log.d("Download", "Worker progress")
            updateProgress(currentDownload!!, pageIndex)
        }
    }

    /**
     * Expects a non-empty queue, since it takes the head as current; the broadcast reports
     * pageIndex before finishEdition may reset it to 0.
     */
    private fun notifyEdition(hasToUpdate: Boolean, pdfPos: String, itemId: String, withError: Boolean, isSpecialIssue: Boolean) {
        currentDownload = UpdateReceiver.downloadQueue[0]
        sendUpdateBroadcast(pdfPos, hasToUpdate, isSpecialIssue)
        finishEdition(currentDownload, itemId, withError)
    }

    /**
     * An error clears the whole queue. A match on the given download removes it and starts the
     * next head, whose pages are fetched within this same call. Otherwise the first queued task
     * with that edition id, compared ignoring case, is removed.
     */
    private fun finishEdition(download: DownloadTask?, editionId: String, withError: Boolean) {
        when {
            withError -> {
                UpdateReceiver.downloadQueue.clear()
                cancelNotification()
            }
            download?.editionId?.equals(editionId, ignoreCase = true) == true -> {
                pageIndex = 0
                issueProgress = 0
                pagesDone = 0
                UpdateReceiver.downloadQueue.remove(download)
                currentDownload = null
                if (UpdateReceiver.downloadQueue.size > 0) {
                    currentDownload = UpdateReceiver.downloadQueue[0]
                    currentDownload?.let { startDownload(it) }
                } else {
                    cancelNotification()
                }
            }
            UpdateReceiver.downloadQueue.size > 0 -> {
                for (item in UpdateReceiver.downloadQueue) {
                    if (item.editionId.equals(editionId, ignoreCase = true)) {
                        // Leaving the loop right after the removal keeps the for-each iterator
                        // from advancing over the changed list, which would throw
                        // ConcurrentModificationException.
                        UpdateReceiver.downloadQueue.remove(item)
                        break
                    }
                }
            }
            else -> cancelNotification()
        }
    }

    /**
     * setPackage limits the broadcast to this app. Any failure, including a null currentDownload,
     * is only printed, so onPageDone still removes the head afterwards.
     */
    private fun sendCompletionBroadcast() {
        try {
            showCompletionNotification()
            val updateIntent = Intent("com.talvarex.evrorex")
            updateIntent.setPackage(context.packageName)
            updateIntent.putExtra("type", 1)
            updateIntent.putExtra("process_speed", 0)
            updateIntent.putExtra("process_progress", "100")
            updateIntent.putExtra("url", "")
            updateIntent.putExtra("zero_pdf_position", currentDownload!!.zeroUrlPdfPosition)
            updateIntent.putExtra("is_special_issue", currentDownload!!.isSpecialIssue)
            context.sendBroadcast(updateIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike updateProgress, process_progress here is the raw page number, not a percentage.
     */
    private fun sendUpdateBroadcast(pdfPos: String, hasToUpdate: Boolean, isSpecialIssue: Boolean) {
        val updateIntent = Intent("com.talvarex.evrorex")
        updateIntent.setPackage(context.packageName)
        updateIntent.putExtra("type", 4)
        updateIntent.putExtra("url", downloadUrl)
        updateIntent.putExtra("zero_pdf_position", pdfPos)
        updateIntent.putExtra("is_special_issue", isSpecialIssue)
        updateIntent.putExtra("process_progress", "" + pageIndex)
        updateIntent.putExtra("has_to_update", hasToUpdate)
        context.sendBroadcast(updateIntent)
    }

    /**
     * The percentage is progress * 100 / pageCount with integer division: 3 pages of 8 gives 300 /
     * 8 = 37. A pageCount of 0, or one that is not numeric, throws inside the try, and no progress
     * is published. setProgressAsync makes the Data visible to observers of this work's WorkInfo.
     */
    private fun updateProgress(download: DownloadTask, progress: Int) {
        val progressPercentage = progress * 100
        try {
            val dataBuilder = Data.Builder()
                dataBuilder.putString("process_progress", "" + progressPercentage / (download.pageCount.toInt()))
                    .putInt("progress", progress)
                    .putString("url", download.url)
                    .putString("zero_pdf_position", download.zeroUrlPdfPosition)
                    .putInt("type", 0)
                    .putBoolean("is_special_issue", download.isSpecialIssue)
                val data = dataBuilder.build()
                setProgressAsync(data)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a "Download completed" notice for the queue head, titled "magazineName -
     * editionTitle", whose tap opens SharingActivity on that issue's PDF; it does nothing when the
     * queue is empty.
     */
    private fun showCompletionNotification() {
        if (UpdateReceiver.downloadQueue.isNotEmpty()) {
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_LOW
                val notificationChannel = NotificationChannel(notification_id.toString(), "magChannel", importance)
                notificationChannel.description = "magDownloadChannel"
                notificationChannel.setShowBadge(false)

                notificationManager.createNotificationChannel(notificationChannel)
            }
            val title = UpdateReceiver.downloadQueue[0].magazineName + " - " + UpdateReceiver.downloadQueue[0].editionTitle

            val myBuilder = NotificationCompat.Builder(applicationContext, notification_id.toString())
            myBuilder.setPriority(NotificationCompat.PRIORITY_LOW).setContentTitle(title)
                .setContentText("Download completed")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(0x3399FF).setChannelId(notification_id.toString())
            myBuilder.setSmallIcon(R.drawable.mag_notification)

            val resultIntent = Intent(applicationContext, SharingActivity::class.java)
            resultIntent.putExtra("fromDownload", "yes")
            resultIntent.putExtra("to", "pdf")
            resultIntent.putExtra("magazine_id", UpdateReceiver.downloadQueue[0].magazineId)
            resultIntent.putExtra("issueId", UpdateReceiver.downloadQueue[0].editionId)
            resultIntent.putExtra("magazine_name", UpdateReceiver.downloadQueue[0].magazineName)

            // Using the task's notificationId as request code keeps each issue's PendingIntent
            // distinct, so one issue's extras neither replace nor reuse another's.
            val requestID = UpdateReceiver.downloadQueue[0].notificationId
            val flags = PendingIntent.FLAG_UPDATE_CURRENT
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(context, requestID, resultIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getActivity(context, requestID, resultIntent, flags)
            }
            myBuilder.setContentIntent(pendingIntent)

            val mNotification: Notification = myBuilder.build()
            // Posted under the task's own id, so notices for different finished issues do not
            // replace each other.
            notificationManager.notify(UpdateReceiver.downloadQueue[0].notificationId, mNotification)
        }
    }

    /**
     * Runs on the IO dispatcher because pages are fetched and written with blocking calls. A network
     * or I/O error that escapes becomes Result.retry(), any other exception Result.failure().
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            Log.d("Download", "Worker initiated")
            downloadHelper = DatabaseHelper(applicationContext)
            // For type 6 the whole download runs synchronously inside this call; the processQueue
            // after it starts the head again only if no page fetch has begun.
            readInputData()
            processQueue()
            // Runs after the queue work has returned; the downloads above do not depend on it.
            createNotificationChannel()
            Log.d("Download", "¸")
            Result.success()
        } catch (e: NetworkErrorException) {
            Log.e("Download", "Worker failed", e)
            Result.retry()
        } catch (e: IOException) {
            Log.e("Download", "Worker failed", e)
            Result.retry()
        } catch (e: Exception) {
            Log.e("Download", "Worker failed", e)
            Result.failure()
        }
    }

    /**
     * Downloads page [index] of the current issue into the temporary file and moves it to the target file.
     * A single permanent redirect is followed before the page is streamed.
     */
    @Throws(IOException::class)
    fun downloadPdf(index: Int) {
        // A stopped worker skips the page entirely, and onPageDone is not called for it.
        if (!isStopped) {
            isPageDownloading = true
            urlFileName = File("$index.pdf").name
            target = File(fileRoot, urlFileName ?: "")
            tempFile = File(fileRoot, urlFileName + TEMP_SUFFIX)
            // Being offline here is only printed; the check that ends the resume loop is the one
            // in ensurePageDownloaded.
            if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
                try {
                    throw NetworkErrorException("Network blocked.")
                } catch (e: NetworkErrorException) {
                    e.printStackTrace()
                }
            }
            // Server pages are numbered from 1, so local page 0 comes from "1.pdf". %20 is decoded
            // first because the multi-argument URI constructor below quotes every '%' and would
            // turn "%20" into "%2520"; it encodes a space back to "%20".
            val urlString = downloadUrl.replace("%20", " ") + "/" + (index + 1) + ".pdf"
            val url = URL(urlString)

            var inputStream: InputStream? = null
            try {
                // If no URI can be built, inputStream stays null and the read below throws, which
                // doWork turns into Result.failure().
                val uri = URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref)
                var saves: URL = uri.toURL()
                var con = FirebasePerfUrlConnection.instrument(saves.openConnection()) as HttpURLConnection
                // HEAD only checks the status and size; the body is read later through a separate
                // stream on the final URL.
                con.setRequestMethod("HEAD")
                if (tempFile != null && tempFile!!.exists()) {
                    tempFile!!.delete()
                }
                if (tempFile != null && tempFile!!.exists()) {
                    con.setRequestProperty("Range", "bytes=" + tempFile?.length() + "-")
                }
                // Redirects are handled by hand so the Location URL is known for the body request;
                // a single 301 hop is followed.
                con.setInstanceFollowRedirects(false)
                con.setConnectTimeout(30000)
                con.setReadTimeout(30000)
                con.connect()
                val response = con.getResponseCode()
                if (response == HttpURLConnection.HTTP_MOVED_PERM) {
                    val location = con.getHeaderField("Location")
                    con.disconnect()
                    saves = URL(location)
                    con = FirebasePerfUrlConnection.instrument(saves.openConnection()) as HttpURLConnection
                    con.setRequestMethod("HEAD")
                    con.setInstanceFollowRedirects(false)
                    con.setConnectTimeout(30000)
                    con.setReadTimeout(30000)
                    con.connect()
                }
                inputStream = BufferedInputStream(FirebasePerfUrlConnection.openStream(saves))
                // Taken from the HEAD response, which yields -1 when no Content-Length was sent.
                contentSize = con.contentLength.toLong()
                con.disconnect()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }

            // Copies in 8 KB chunks into the temp file, so a partial page never sits under its
            // final name.
            val buffer = ByteArray(8192)

                var len: Int

            try {
                val outputStream: OutputStream = FileOutputStream(tempFile)
                try {
                while ((inputStream!!.read(buffer).also { len = it }) != -1) {
                    outputStream.write(buffer, 0, len)

                }
                } finally {
                outputStream.close()
                }
                // A missing size ends the queue: notifyEdition with withError true clears it and
                // cancels the notification, yet this page is still renamed and counted below.
                if (contentSize == -1L) {
                    notifyEdition(
                        false,
                        currentDownload?.zeroUrlPdfPosition ?: "0",
                        currentDownload?.editionId ?: "",
                        true,
                        currentDownload?.isSpecialIssue ?: false
                    )
                }
                // The Boolean result of renameTo is ignored, and onPageDone runs either way.
                target?.let { tempFile?.renameTo(it) }
                if (currentDownload != null) onPageDone()
            } finally {
                inputStream?.close()
            }
        }
    }

    companion object {
        /**
         * Appended to the names of pages still being written, for example "3.pdf.download".
         */
        private var TEMP_SUFFIX: String = ".download"
    }
}
