/*
 * Runs as an Android service that downloads magazine issues one page at a time, each page as its
 * own PDF file, from a queue of issue tasks that arrive as start intents. A type 6 intent builds a
 * DownloadTask and appends it, and when the queue then holds exactly one task a background job
 * takes chainLock and starts it. Each page is fetched from the task URL plus "/<n+1>.pdf", written
 * to a ".download" temp file and renamed to "<n>.pdf", after which the chain recurses to the next
 * page and then to the next queued task. Progress, completion, pause and task-start events go out
 * as package-scoped broadcasts, which the service's own UpdateReceiver also hears. Pause requests
 * share the page counters and queue with the running chain and coordinate with it through
 * chainLock and stopRequests.
 */
package com.talvarex.evrorex.download;

import android.accounts.NetworkErrorException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talvarex.evrorex.DownloadReceiver;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import download.DownloadPrefs;
import download.DownloadTask;
import download.NetworkUtil;
import app.evrorex.client.DatabaseHelper;
import app.database.MagazineDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PDFDownloadService extends Service  implements ConnectionChangeReceiver.ConnectivityListener{
    /**
     * Set true by every start command and false by cleanup and onDestroy; connectivity changes are
     * acted on only while it is true.
     */
    private boolean running = false;
    /**
     * Pages shown on the progress bar for the current issue; reset to 0 whenever the chain moves
     * to another issue.
     */
    private int pagesDone = 0;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Shared by the foreground notification and the progress notification, so progress updates
     * replace the foreground one; cleanup cancels it.
     */
    private final int notificationId = 121;
    private URL url;
    private DownloadTask currentTask;
    private String fileUrl;
    private File file;
    /**
     * Content length from the last HEAD response; -1 (length unknown) sends the queue into the
     * pause path after the page is written.
     */
    private long contentLength;
    private File tempFile;
    private String filePath;
    private String fileName;
    private String subRoot;

    private UpdateReceiver updateReceiver;
    /**
     * Holds DownloadTask objects; index 0 is the issue being downloaded and is removed only after
     * its last page is handled.
     */
    private ArrayList taskQueue = new ArrayList();
    /**
     * Finished issues waiting for a completion notification; showCompletedNotification consumes
     * index 0 each time it runs.
     */
    private ArrayList completedTasks = new ArrayList();
    /**
     * Checked together with aborted after each page write; either one routes the queue into the
     * pause path.
     */
    private Throwable error = null;
    private boolean aborted = false;
    /**
     * Pages of the current issue counted as done, including pages already on disk; the issue is
     * complete when this equals its page count.
     */
    private int issuePagesDone = 0;
    /**
     * Zero-based page index; the file on disk is "<index>.pdf" while the remote file is "<index +
     * 1>.pdf".
     */
    private int currentPageIndex = 0;
    private IntentFilter updateFilter = null;
    private ConnectionChangeReceiver connectionReceiver;
    private DatabaseHelper settings;
    /**
     * One-based position of the current issue within the session; reset to 1 when a task is added
     * to an empty queue and raised at each issue switch.
     */
    private int queueIndex = 1;
    /**
     * Total issues for the "x of y" text, counting issues already finished in this session as well
     * as those still queued.
     */
    private int queueSize = 0;
    /**
     * Each new task receives the next value, so the first task gets 445.
     */
    private int taskIdCounter = 444;
    /**
     * Stays false until the first connectivity callback has arrived.
     */
    private boolean ready = false;
    /**
     * chainLock is held by whichever thread runs the page chain. stopRequests counts callers
     * waiting for that chain to end at its next page.
     */
    private final Object chainLock = new Object();
    private final AtomicInteger stopRequests = new AtomicInteger();

    /**
     * Bound to the looper of the thread that constructs the service; used only to schedule and
     * cancel retryRunnable.
     */
    Handler handler = new Handler();
    /**
     * Posted when the network drops and removed when it returns, so it runs only if the service
     * stays offline for the whole delay.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryPendingDownloads();
        }
    };

    /**
     * Called from onCreate only on Android O and later; it creates the "evrorex.download" channel
     * and moves the service to the foreground under notificationId.
     */
    private void startForegroundNotification() {
        // Stays null below O; the second version check keeps createNotificationChannel from ever
        // receiving it.
        NotificationChannel channel=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_NONE;
            channel = new NotificationChannel("evrorex.download", "downloadpdf", importance);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        startForeground(notificationId,
                new NotificationCompat.Builder(this, "evrorex.download").setOngoing(true)

                        .setContentTitle("Downloading Magzines Issues...")
                        .setSmallIcon(R.drawable.mag_notification)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)

                        .setCategory(NotificationCompat.CATEGORY_SERVICE).build());
    }

    /**
     * Requires a non-null currentTask with a page count that parses as an int, or it throws.
     */
    private void updateProgressNotification() {
        // With queueIndex 2 and queueSize 3 this yields "2 of 3 ISSUES"; a single-issue queue gets
        // the fixed upper-case text.
        String queueProgress = queueSize == 1 ? "1 OF 1 ISSUE" : queueIndex + " of " + queueSize + " ISSUES";
        String contentText = currentTask.getMagazineName() + " - " + currentTask.getEditionTitle()
                + " - Downloading";

        notificationBuilder.setContentTitle(contentText);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(queueProgress));

        // Uses the page count as the maximum and pagesDone as the position, so 10 done of 40 fills
        // a quarter of the bar.
        notificationBuilder.setProgress(Integer.parseInt(currentTask.getPageCount()), pagesDone, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Entry point of every page step. It returns at once while a pause is waiting, which lets the
     * recursive chain unwind and release chainLock. Network and I/O failures are printed and
     * swallowed, so the chain stops at this page without advancing and the queue is left unchanged
     * for a later resume.
     */
    private void downloadPage(int pageIndex) {
        if (stopRequests.get() > 0) {
            return;
        }
        try {
            checkAndDownloadPage(pageIndex);
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the task's folder and records its URL and paths, then continues at currentPageIndex,
     * which every issue switch resets to 0 beforehand.
     */
    private void startTask(DownloadTask task) {
        File dir = new File(task.getFileRoot());

        if (!dir.exists()) {
            dir.mkdirs();
        }

        fileUrl = task.getUrl();
        subRoot = task.getFileSubRoot();
        filePath = task.getFileRoot();

        // The URL's last path segment becomes fileName, or "pdf" if parsing fails;
        // checkAndDownloadPage recomputes fileName, file and tempFile for each page, so these
        // values last only until the first page step.
        try {
            url = new URL(fileUrl);
            File file = new File(url.getFile());
            fileName = file.getName();
        } catch (Exception ex) {
            fileName = "pdf";
            ex.printStackTrace();
        }

        tempFile = new File(filePath, fileName + ".download");

        file = new File(filePath, fileName);

        downloadPage(currentPageIndex);
    }

    /**
     * Starts the head of the queue on a background thread; the whole page chain then runs on that
     * thread.
     */
    private class DownloadTaskAsync extends CoroutineAsyncTask<Void, Void, Void> {

        public DownloadTaskAsync(String taskName) {
            super(taskName);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // The lock is held for the full recursive chain, so the synchronized blocks in
            // removeFromQueue wait until the chain returns or stops at a page.
            synchronized (chainLock) {
                if (taskQueue != null && taskQueue.size() > 0) {
                    // The head of the queue is always the task to work on; nothing is removed
                    // here.
                    currentTask = (DownloadTask) taskQueue.get(0);
                    sendTaskBroadcast(currentTask);
                    startTask(currentTask);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Void... progressValues) {
            super.onProgressUpdate(progressValues);
        }
    }

    /**
     * Only forwards to cleanup, which tears down notifications and receivers and stops the
     * service.
     */
    private void stopAndCleanup() {
        cleanup();
    }

    /**
     * Creates the low-importance channel "121" and prepares the shared builder that
     * updateProgressNotification and the offline message later reuse.
     */
    private void initNotifications() {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("121", "magChannel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("magDownloadChannel");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The builder is created once and kept, so later calls only reapply its settings.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "121");
        }
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle("1 of 3 of issues is downloading")
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF)
                .setChannelId("121")
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setSmallIcon(R.drawable.mag_notification);
        Intent notificationIntent=new Intent(getApplicationContext(), SharingActivity.class);
        notificationIntent.putExtra("fromDownload","yes");
        notificationIntent.putExtra("to","home");
        // Request code 1 with FLAG_UPDATE_CURRENT means each call replaces the extras of the same
        // pending intent; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pIntent);
    }

    /**
     * Starts a chain only when the queue holds exactly one task, which after a type 6 intent means
     * the task was added to an empty queue.
     */
    private void startNextTask() {
        Log.v("DownloadPDF", "TaskQueueList Size : " + taskQueue.size());
        if (taskQueue == null || taskQueue.size() != 1) {
            // For a queue of A, B and C, start broadcasts go out for B and C and for no task that
            // shares A's edition id; no chain is started.
            if (taskQueue.size() > 1) {
                for (DownloadTask task : (ArrayList<DownloadTask>) taskQueue) {
                    if (!((DownloadTask) taskQueue.get(0)).getEditionId().equalsIgnoreCase(task.getEditionId())) {
                        sendTaskBroadcast(task);
                    }
                }
            }
            return;
        }
        // Runs doInBackground on another thread, which takes chainLock and begins at the head
        // task.
        new DownloadTaskAsync("DownloadPDFTask").execute();
    }

    /**
     * Handles one page. A page already on disk counts as done and the chain advances without
     * network access; otherwise the page is downloaded. Both routes return 0.
     */
    private long checkAndDownloadPage(int pageIndex)
            throws NetworkErrorException, IOException {

        // Only the name of this relative file is used: page index 0 gives "0.pdf", with the temp
        // file "0.pdf.download" in the task folder.
        File pageFile = new File(pageIndex + ".pdf");
        fileName = pageFile.getName();
        file = new File(filePath, fileName);

        tempFile = new File(filePath, fileName + ".download");

        if (file.exists()) {
            Log.v("DownloadPDFService", "Already Downloaded : ");
            issuePagesDone++;
            // For a 40-page issue, completion fires when the 40th page is counted; the finished
            // head task is queued for its notification before the queue changes.
            if (Integer.parseInt(currentTask.getPageCount()) == issuePagesDone) {
                if (taskQueue != null && taskQueue.size() > 0) {
                    completedTasks.add((DownloadTask) taskQueue.get(0));
                }
                showCompletedNotification();
                sendCompletedBroadcast();
            } else {
                sendProgressBroadcast();
            }

            Log.v("file.exists()", currentPageIndex + ":" + (Integer.parseInt(currentTask.getPageCount()) - 1));

            // Not the last page: advance both the index and the bar, then recurse for the next
            // page on the same thread.
            if (currentTask != null && currentPageIndex != Integer.parseInt(currentTask.getPageCount()) - 1) {
                Log.v("file.exists()", "entered" + currentPageIndex);
                currentPageIndex = currentPageIndex + 1;
                pagesDone = pagesDone + 1;

                updateProgressNotification();

                downloadPage(currentPageIndex);
            } else if (currentTask != null && currentPageIndex == Integer.parseInt(currentTask.getPageCount()) - 1) {

                // Last page: drop the head task, move queueIndex on, reset the per-issue counters,
                // then start the next task or, if the queue is now empty, broadcast completion.
                if (taskQueue != null && taskQueue.size() > 0) {
                    taskQueue.remove(0);
                    queueIndex = queueIndex + 1;

                    pagesDone = 0;
                    currentPageIndex = 0;
                    issuePagesDone = 0;

                    if (taskQueue.size() > 0) {
                        currentTask = (DownloadTask) taskQueue.get(0);
                        startTask(currentTask);
                    } else {
                        sendCompletedBroadcast();
                    }
                }
            }

            return 0;
        }

        // This exception reaches downloadPage, which ends the chain; onConnectionChanged restarts
        // it when the network returns.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            throw new NetworkErrorException("Network blocked.");
        }

        Log.v("downloadFileUsing", "downloadFileUsingUrlConnection" + System.currentTimeMillis() / 1000);
        downloadFile();

        return 0;
    }

    /**
     * Counts a freshly written page, then advances to the next page or the next issue just as the
     * already-on-disk branch does.
     */
    private void onPageDownloaded() {
        pagesDone++;
        issuePagesDone++;
        if (currentTask != null && Integer.parseInt(currentTask.getPageCount()) == issuePagesDone) {
            // The head is still the finished task at this point because it is removed only further
            // down.
            completedTasks.add((DownloadTask) taskQueue.get(0));
            showCompletedNotification();
            sendCompletedBroadcast();
        } else {
            sendProgressBroadcast();
        }
        updateProgressNotification();

        if (currentTask != null) {
            Log.v("downloadFinished", currentPageIndex + ":" + (Integer.parseInt(currentTask.getPageCount()) - 1));
            // Any index short of the last page recurses to the next page; for a 40-page issue that
            // covers indices 0 through 38.
            if (currentPageIndex != Integer.parseInt(currentTask.getPageCount()) - 1) {
                currentPageIndex++;
                Log.v("downloadFinished", "entered" + currentPageIndex);
                downloadPage(currentPageIndex);
            } else if (currentPageIndex == Integer.parseInt(currentTask.getPageCount()) - 1) {
                Log.v("PDService", "Downloading Index : " + currentPageIndex);
                if (taskQueue != null && taskQueue.size() > 0) {
                    // The finished head task is dropped before the counters are reset so that
                    // get(0) below returns the next issue.
                    taskQueue.remove(0);
                }
                Log.v("PDService", "Downloading Index : TaskQueuelist" + taskQueue.size());
                queueIndex = queueIndex + 1;
                pagesDone = 0;
                currentPageIndex = 0;
                issuePagesDone = 0;

                if (taskQueue.size() > 0) {
                    currentTask = (DownloadTask) taskQueue.get(0);
                    startTask(currentTask);
                } else {
                    sendCompletedBroadcast();
                }
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean online) {
        // The first callback only arms the listener
        if (ready) {
            // Nothing happens unless a start command has set running since the last cleanup.
            if (running) {
                if (online) {
                    // Cancels the pending give-up, then starts a fresh chain at the head task from
                    // the current page index.
                    handler.removeCallbacks(retryRunnable);
                    new DownloadTaskAsync("DownloadPDFTask").execute();
                } else {

                    notificationBuilder.setContentTitle("Awaiting for network connection...");

                    if (currentTask != null) {
                        // Keeps the bar at the current position while the title shows the offline
                        // message.
                        notificationBuilder.setProgress(Integer.parseInt(currentTask.getPageCount()), pagesDone, false);
                    } else {
                        // With no task the bar is drawn full, using pagesDone for both the maximum
                        // and the position.
                        notificationBuilder.setProgress(pagesDone, pagesDone, false);
                    }

                    notificationManager.notify(notificationId, notificationBuilder.build());

                    // Give up on the queue if the network stays down for two hours
                    handler.postDelayed(retryRunnable, 1000 * 60 * 60 * 2);
                }
            }
        }
        ready = true;
    }


    /**
     * Creates the listener once and registers it for connectivity change broadcasts with this
     * service as the callback target.
     */
    private void registerConnectionReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);
    }

    /**
     * Pauses every queued task and then stops the service at once.
     */
    private void retryPendingDownloads() {
        if (taskQueue != null && taskQueue.size() > 0) {
            // Iterates a copy because each pauseDownload schedules a background removal that
            // clears the live queue.
            ArrayList<DownloadTask> queue = new ArrayList<DownloadTask>();
            queue.addAll(taskQueue);

            for (DownloadTask task : queue) {
                // hasToUpdate is false and isCompleted is true, so each scheduled removal takes
                // the clear-the-whole-queue branch.
                pauseDownload(task.getUrl(), false, task.getZeroUrlPdfPosition(), task.getEditionId(), true);
            }
        }

        stopAndCleanup();
    }

    /**
     * Sends the pause broadcast at once, then performs the queue removal on a background task
     * because removeFromQueue may block on chainLock until the running chain stops.
     */
    private void pauseDownload(String aFileUrl, boolean hasToUpdate,
                               String zeroPdfPosition, String editionId, boolean isCompleted) {
        sendPauseBroadcast(aFileUrl, zeroPdfPosition, hasToUpdate);

        CoroutineAsyncTask<Void, Void, Void> task = new CoroutineAsyncTask<Void, Void, Void>("pauseCurrentDownload") {
            @Override
            public Void doInBackground(Void... voids) {
                // currentTask is read when the background task runs, not when the pause was
                // requested.
                removeFromQueue(currentTask, editionId, isCompleted);

                return null;
            }
        };

        task.execute();
    }

    /**
     * Chooses a case. isCompleted clears the whole queue and stops the service. A match with the
     * current task's edition drops that task and starts the next one. A match with any other
     * queued task just removes it. An empty queue stops the service.
     */
    private void removeFromQueue(DownloadTask downloadTask,
                                 String editionId, boolean isCompleted) {
        if (isCompleted && taskQueue != null) {
            // Raising the count before waiting makes the running chain return at its next
            // downloadPage and release the lock; lowering it once the lock is held lets later
            // chains run again.
            stopRequests.incrementAndGet();
            synchronized (chainLock) {
                stopRequests.decrementAndGet();
                taskQueue.clear();
            }
            stopAndCleanup();
            return;
        } else if (downloadTask != null && downloadTask.getEditionId().equalsIgnoreCase(editionId)) {
            stopRequests.incrementAndGet();
            synchronized (chainLock) {
                stopRequests.decrementAndGet();
                // Resets the counters before the next task starts so it begins at page 0 with an
                // empty bar.
                pagesDone = 0;
                currentPageIndex = 0;
                issuePagesDone = 0;
                taskQueue.remove(downloadTask);
                currentTask = null;
                if (taskQueue != null && taskQueue.size() > 0) {
                    if (taskQueue.size() > 0) {
                        currentTask = (DownloadTask) taskQueue.get(0);
                        // The next task's chain runs on this thread while it still holds
                        // chainLock, which blocks other removals for as long as that chain runs.
                        startTask(currentTask);
                    }
                } else if (taskQueue == null || taskQueue.size() == 0) {
                    stopAndCleanup();
                    return;
                }
            }
        } else if (taskQueue != null && taskQueue.size() > 0) {
            for (DownloadTask task : (ArrayList<DownloadTask>) taskQueue) {
                if (task.getEditionId().equalsIgnoreCase(editionId)) {
                    // Breaking straight after the removal avoids a ConcurrentModificationException
                    // on the next step of the for-each loop.
                    taskQueue.remove(task);
                    break;
                }
            }
        } else if (taskQueue == null || taskQueue.size() == 0) {
            stopAndCleanup();
            return;
        }
        // Unlike the count set in onStartCommand, this one leaves out issues already finished in
        // this session.
        queueSize = taskQueue.size();
        Log.v("DownloadPDF", "Pause Task Queulist Size : " + taskQueue.size());
    }

    /**
     * Type 6 reports a task start with is_paused false.
     */
    private void sendTaskBroadcast(DownloadTask task) {
        Intent intent = new Intent("com.talvarex.evrorex");
        intent.setPackage(getPackageName());
        intent.putExtra("type", 6);
        intent.putExtra("url", task.getUrl());
        intent.putExtra("is_special_issue", task.isSpecialIssue());
        intent.putExtra("zero_pdf_position", task.getZeroUrlPdfPosition());
        intent.putExtra("is_paused", false);
        sendBroadcast(intent);
    }

    /**
     * Type 1 reports a finished issue; UpdateReceiver acts on it. An exception such as a null
     * currentTask is caught, so no broadcast is sent.
     */
    private void sendCompletedBroadcast() {
        try {
            Intent intent = new Intent("com.talvarex.evrorex");
            intent.setPackage(getPackageName());
            intent.putExtra("type", 1);
            intent.putExtra("process_speed", 0);
            intent.putExtra("process_progress", "100");
            intent.putExtra("url", "");
            intent.putExtra("zero_pdf_position", currentTask.getZeroUrlPdfPosition());
            intent.putExtra("is_special_issue", currentTask.isSpecialIssue());
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 4 reports a pause; process_progress here carries the raw pagesDone count, not a
     * percentage.
     */
    private void sendPauseBroadcast(String aFileUrl, String zeroPdfPosition, boolean hasToUpdate) {
        Intent intent = new Intent("com.talvarex.evrorex");
        intent.setPackage(getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("url", aFileUrl);
        intent.putExtra("zero_pdf_position", zeroPdfPosition);
        intent.putExtra("is_special_issue", false);
        intent.putExtra("process_progress", pagesDone + "");
        intent.putExtra("has_to_update", hasToUpdate);
        sendBroadcast(intent);
    }

    /**
     * Type 0 reports progress; a page count of 0 or one that does not parse throws, the exception
     * is caught and nothing is sent.
     */
    private void sendProgressBroadcast() {
        try {
            Log.v("sendProgressBroadCast", currentTask.getEditionId() + ":" + currentPageIndex
                    + ":" + (Integer.parseInt(currentTask.getPageCount()) - 1));
            // Integer division: 10 pages done of 40 gives 25, and 1 of 3 gives 33.
            int percentage = (pagesDone * 100) / Integer.parseInt(currentTask.getPageCount());
            Intent intent = new Intent("com.talvarex.evrorex");
            intent.setPackage(getPackageName());
            intent.putExtra("type", 0);
            intent.putExtra("process_speed", 0);
            intent.putExtra("process_progress", percentage + "");
            intent.putExtra("url", "");
            intent.putExtra("zero_pdf_position", currentTask.getZeroUrlPdfPosition());
            intent.putExtra("is_special_issue", currentTask.isSpecialIssue());
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a completion notification for the oldest finished issue and then removes it from
     * completedTasks; does nothing when the list is empty.
     */
    private void showCompletedNotification() {
        Log.v("DownloadPDF", "showDownloadedNotification Called : " + completedTasks.size());
        if (completedTasks != null && completedTasks.size() > 0) {
            DownloadTask task = (DownloadTask) completedTasks.get(0);
            Log.v("DownloadPDF", "showDownloadedNotification Called : " + completedTasks.size());
            // Completion and progress notifications share channel "121". The foreground
            // notification uses "evrorex.download".
            String chanelId = "121";
            Context context = getApplicationContext();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("121", "magChannel", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("magDownloadChannel");
                channel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(channel);
            }

            String title = ((DownloadTask) completedTasks.get(0)).getMagazineName() + " - " + ((DownloadTask) completedTasks.get(0)).getEditionTitle();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, chanelId);

            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(title)
                    .setContentText("download completed")
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification).setColor(0x3399FF)
                    .setChannelId(chanelId);
            mBuilder.setSmallIcon(R.drawable.mag_notification);
            Intent resultIntent = new Intent(getApplicationContext(), SharingActivity.class);
            resultIntent.putExtra("fromDownload", "yes");
            resultIntent.putExtra("to", "pdf");
            resultIntent.putExtra("magazine_id", ((DownloadTask) completedTasks.get(0)).getMagazineId());
            resultIntent.putExtra("issueId", ((DownloadTask) completedTasks.get(0)).getEditionId());
            resultIntent.putExtra("magazine_name", ((DownloadTask) completedTasks.get(0)).getMagazineName());
            // Using the task's notification id as the request code keeps each issue's pending
            // intent apart, so one issue's extras do not replace another's.
            PendingIntent pIntent = PendingIntent.getActivity(this, ((DownloadTask) completedTasks.get(0)).getNotificationId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(pIntent);
            // Each issue is posted under its own id, so earlier completion notifications stay
            // visible.
            mNotificationManager.notify(((DownloadTask) completedTasks.get(0)).getNotificationId(), mBuilder.build());
            completedTasks.remove(0);
        }
    }


    /**
     * Ends foreground mode, removes the progress notification, unregisters both receivers and
     * stops the service. An exception in any step skips the steps after it, including stopSelf and
     * clearing running.
     */
    void cleanup() {
        try {
            stopForeground(true);
            notificationManager.cancel(notificationId);

            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }

            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }

            stopSelf();

            running = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On O and later the service must enter the foreground soon after being started, so this
        // comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        initNotifications();

        settings = new DatabaseHelper(getApplicationContext());

        // Both receivers are registered here and unregistered together in cleanup.
        registerUpdateReceiver();

        registerConnectionReceiver();
    }

    @Override
    public void onDestroy() {
        // Clearing running first makes connectivity callbacks ignore the service from here on; the
        // remaining queue is then paused.
        running = false;
        retryPendingDownloads();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        // START_STICKY restarts can deliver a null intent, hence the null check; only this action
        // is handled.
        if (intent != null && intent.getAction().equals("com.talvarex.evrorex.IDownloadPDFService")) {

            int type = intent.getIntExtra("type", -1);

            switch (type) {
                // Types 3 and 5 read the URL but do nothing else.
                case 3:
                    String startUrl = intent.getStringExtra("url");
                    break;
                case 4:
                    String fileUrl = intent.getStringExtra("url");
                    String zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                    boolean hasToUpdate = intent.getBooleanExtra("has_to_update", true);
                    String editionId = intent.getStringExtra("edition_id");
                    // isCompleted is false, so only the task with this edition id is removed
                    // rather than the whole queue.
                    pauseDownload(fileUrl, hasToUpdate, zeroPdfPosition, editionId, false);
                    break;
                case 6:
                    String addUrl = intent.getStringExtra("url");
                    String fileRoot = intent.getStringExtra("fileRoot");
                    String fileSubRoot = intent.getStringExtra("fileSubRoot");
                    boolean isBulkDownloadOffline = intent.getBooleanExtra("bulk_download", false);
                    String bucketName = intent.getStringExtra("bucket_name");
                    String pageCount = intent.getStringExtra("pageCount");
                    boolean isSpecialIssue = intent.getBooleanExtra("is_special_issue", false);
                    String zeroPdfPositionAdd = intent.getStringExtra("zero_pdf_position");
                    String editionId1 = intent.getStringExtra("edition_id");

                    // Stores the edition title under the key formed from the URL plus "title".
                    DownloadPrefs.savePreference(this,
                            addUrl+"title", intent.getStringExtra("edition_title"));

                    String magzName = intent.getStringExtra("edition_title");
                    String pubName = intent.getStringExtra("magazine_name");
                    String magzId = intent.getStringExtra("magazine_id");
                    taskIdCounter = taskIdCounter + 1;
                    DownloadTask task1 = new DownloadTask(addUrl, fileRoot, fileSubRoot,
                            bucketName, pageCount, zeroPdfPositionAdd,
                            editionId1, isBulkDownloadOffline, isSpecialIssue,
                            magzName, pubName, magzId, taskIdCounter, 6);

                    if (taskQueue.isEmpty()) {
                        // A new session starts at issue 1 whenever a task arrives at an empty
                        // queue.
                        queueIndex = 1;
                    }
                    taskQueue.add(task1);
                    // With queueIndex 2 (one issue finished) and three tasks now queued, queueSize
                    // becomes 3 + 2 - 1 = 4.
                    queueSize = taskQueue.size() + queueIndex - 1;

                    startNextTask();
                    break;
                case 5:
                    String intUrl = intent.getStringExtra("url");
                    break;
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    /**
     * Listens on the same action the service broadcasts on, so it receives the service's own
     * events and acts on type 1 only.
     */
    public class UpdateReceiver extends DownloadReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                int type = intent.getIntExtra("type", -1);
                String zeroPdfPosition = "";
                String issueId = "";
                String magazineId = "";
                String pageIndex = "";
                String pageCount = "";
                try {
                    zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                    // zero_pdf_position is split on commas into issue id, magazine id, page index
                    // and page count, so "12,7,0,40" gives issue 12 and magazine 7; fields that
                    // are missing stay empty because the exception is caught.
                    issueId = zeroPdfPosition.split(",")[0];
                    magazineId = zeroPdfPosition.split(",")[1];
                    pageIndex = zeroPdfPosition.split(",")[2];
                    pageCount = zeroPdfPosition.split(",")[3];
                    String fileUrl = intent.getStringExtra("url");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (type) {
                    case 1:
                        MagazineDatabase database = new MagazineDatabase(context);
                        if (!database.getDatabase().isOpen()) {
                            database.openDatabase();
                        }
                        // Marks the issue as fully downloaded, then deletes its in-progress row.
                        database.updateDownloadPercent(magazineId, issueId, pageIndex, "100");


                        database.deleteDownloadProgress(magazineId, issueId, pageIndex);

                        Log.v("PDService","DownloadCompleted");

                        Log.v("PDService", "DownloadCompleted : Taskqueue List Size" + taskQueue.size());
                        // Once the queue is empty after a completion, the service shuts itself
                        // down.
                        if (taskQueue == null || taskQueue.size() == 0) {
                            Log.v("PDService", "DownloadCompleted : All Tasks");

                            stopAndCleanup();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fetches the current page into its temp file, renames it to the final name and then advances
     * the chain through onPageDownloaded.
     */
    public void downloadFile() throws IOException {
        Log.v("downloadfile", "currentIndex : " + currentPageIndex);
        File pageFile = new File(currentPageIndex + ".pdf");
        fileName = pageFile.getName();
        file = new File(filePath, fileName);

        tempFile = new File(filePath, fileName + ".download");
        InputStream in = null;
        // The failure is raised and caught on the spot, so a missing network is only logged here
        // and the request below is still attempted.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            try {
                throw new NetworkErrorException("Network blocked.");
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }

        String baseUrl = null;
        URL link = null;
        URLConnection conn = null;
        baseUrl = fileUrl.replace("%20", " ");
        link = new URL(baseUrl + "/" + (currentPageIndex + 1) + ".pdf");

        try {
            URI uri = new URI(link.getProtocol(), link.getUserInfo(), link.getHost(), link.getPort(), link.getPath(), link.getQuery(), link.getRef());

            URL newUrl = uri.toURL();
            conn = (URLConnection) FirebasePerfUrlConnection.instrument(newUrl.openConnection());
            ((HttpURLConnection) conn).setRequestMethod("HEAD");
            if (tempFile.exists()) {
                // When a partial temp file exists, the probe asks for the range from its current
                // length onward.
                conn.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
            }
            ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
            ((HttpURLConnection) conn).setConnectTimeout(30000);
            ((HttpURLConnection) conn).setReadTimeout(30000);
            ((HttpURLConnection) conn).connect();

            // Follow a single permanent redirect by hand
            if (((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String newURL = ((HttpURLConnection) conn).getHeaderField("Location");
                ((HttpURLConnection) conn).disconnect();

                // The stream is opened on the Location target so the body is read from the
                // redirected address.
                URL newurl = new URL(newURL);
                conn = (URLConnection) FirebasePerfUrlConnection.instrument(newurl.openConnection());
                ((HttpURLConnection) conn).setRequestMethod("HEAD");
                ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
                ((HttpURLConnection) conn).setConnectTimeout(30000);
                ((HttpURLConnection) conn).setReadTimeout(30000);
                ((HttpURLConnection) conn).connect();

                in = new BufferedInputStream(FirebasePerfUrlConnection.openStream(newurl));
            } else {
                in = new BufferedInputStream(FirebasePerfUrlConnection.openStream(newUrl));
            }
            // Read before disconnecting; it stays -1 when the server reports no length.
            contentLength = conn.getContentLength();
            ((HttpURLConnection) conn).disconnect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        FileOutputStream fos = null;
        try {
            // Opened without append, so any earlier partial temp file is overwritten from its
            // start.
            fos = new FileOutputStream(tempFile);
            byte data[] = new byte[8192];
            int count = 0;

            // Copies the body in 8192-byte blocks until read returns -1 at end of stream.
            while ((count = in.read(data)) != -1) {
                fos.write(data, 0, count);
            }
        } finally {
            // Nested finally blocks close the input stream even if closing the output stream
            // throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        if (contentLength == -1 || aborted || error != null) {
            // isCompleted is true, so the scheduled removal clears the whole queue and stops the
            // service once it obtains chainLock.
            pauseDownload(currentTask.getUrl(), false,
                    currentTask.getZeroUrlPdfPosition(),
                    currentTask.getEditionId(), true);
        }

        // The final "<n>.pdf" name appears only after the copy finishes, which lets
        // checkAndDownloadPage treat an existing file as a finished page.
        tempFile.renameTo(file);
        Log.v("PDFDownloadService", "tempFile.renameTo(file)");
        if (currentTask != null) {
            Log.v("tempFile.renameTo(file)", "" + currentPageIndex);
            onPageDownloaded();
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Registered as not exported on O and later so that only this app's own broadcasts on this
     * action reach the receiver.
     */
    public void registerUpdateReceiver() {
        if (updateReceiver == null) {
            updateReceiver = new UpdateReceiver();
        }

        updateFilter = new IntentFilter();
        updateFilter.addAction("com.talvarex.evrorex");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, updateFilter);
        }

    }
}
