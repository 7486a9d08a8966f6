/*
 * Runs an Android foreground service that downloads magazine issues as one PDF file per page,
 * working through a queue of DownloadTask entries one issue at a time. onStartCommand takes start
 * (type 6) and pause (type 4) requests. A background DownloadPdfTask takes the queue head,
 * startIssue sets the base URL and target directory, and downloadPages fetches each page.
 * onPageDownloaded counts pages, moves on to the next issue, and sends progress, completion and
 * pause broadcasts on the app's shared action. The queue, currentIssue and the page counters are
 * shared between background tasks and receivers, and stopRequested and loopId let a pause end a
 * page loop that is already running.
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

import androidx.core.app.NotificationCompat;

import com.talvarex.evrorex.DownloadReceiver;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.database.MagazineDatabase;
import app.evrorex.client.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import download.DownloadPrefs;
import download.DownloadTask;
import download.NetworkUtil;

/**
 * Implements ConnectivityListener so that the registered ConnectionChangeReceiver reports network
 * changes through onConnectionChanged.
 */
public class PDFDownloadServiceNew extends Service implements ConnectionChangeReceiver.ConnectivityListener {
    /**
     * Number of pages in the current issue, parsed from the task's string page count; it bounds
     * the page loop in downloadPages.
     */
    private int pageCount;
    /**
     * downloadPage overwrites fileName for every page, while baseUrl keeps the issue URL that each
     * page path "/N.pdf" is appended to.
     */
    private String fileName, saveDir, bucketName, baseUrl;
    private File pdfFile, tempFile;
    /**
     * Length reported by the last page request; -1 means the server sent no length, which makes
     * downloadPageFromNetwork pause every download.
     */
    private long contentLength;
    private DatabaseHelper databaseHelper;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Set in onStartCommand and cleared on destroy or stop; onConnectionChanged does nothing while
     * it is false.
     */
    private boolean running = false;
    /**
     * Pages counted for the current issue; it drives the progress bar, the progress percentage and
     * the count in pause broadcasts, and is reset when an issue ends or is removed.
     */
    private int pagesDownloaded = 0;

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * The foreground notification and the progress notification use the same id, so each progress
     * update replaces the foreground notification's content; stopDownloadService cancels it.
     */
    private final int notificationId = 121;
    /**
     * The head of the queue is the issue being downloaded; entries are removed when they complete
     * or are paused, and several of those changes hold the queue's lock.
     */
    private ArrayList<DownloadTask> queue = new ArrayList<>();
    /**
     * Finished issues waiting for their completion notification; notifyDownloadComplete takes and
     * removes index 0.
     */
    private ArrayList<DownloadTask> completedIssues =  new ArrayList<>();
    /**
     * Checked after each page is written; a non-null error or a true aborted flag makes
     * downloadPageFromNetwork pause the whole queue.
     */
    private Throwable error = null;
    private boolean aborted = false;
    /**
     * Counted alongside pagesDownloaded and compared with the issue's page count to detect that
     * the issue is complete.
     */
    private int issuePagesDone = 0;
    private int startPage = 0;

    private UpdateReceiver updateReceiver;
    private IntentFilter updateFilter = null;

    private DownloadTask currentIssue;
    /**
     * 1-based position of the current issue within this run, incremented on completion; it forms
     * the "N of M ISSUES" text together with totalIssues.
     */
    private int issueIndex = 1;
    /**
     * Worked example: with issueIndex 2 and three tasks still queued, onStartCommand sets 2 - 1 +
     * 3 = 4.
     */
    private int totalIssues = 0;
    /**
     * Incremented before each new task, so the first task gets 445; it is that issue's
     * completion-notification id and PendingIntent request code.
     */
    private int nextNotificationId = 444;

    /**
     * Stays false until the first connectivity callback after registration, which only sets it, so
     * that first report triggers no pause or restart.
     */
    private boolean networkReady = false;
    /**
     * The Handler is bound to the thread that constructs the service; timeoutTask pauses
     * everything and shuts the service down when network loss lasts too long.
     */
    Handler handler = new Handler();
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            pauseAllDownloads();
        }
    };
    /**
     * Volatile because pause handling writes it on one background thread while the page loop reads
     * it on another; the loop checks it between pages.
     */
    private volatile boolean stopRequested = false;
    /**
     * Each downloadPages call takes a new id, and a loop stops as soon as the id has changed, so
     * only the most recent loop keeps going.
     */
    private volatile int loopId = 0;
    /**
     * removeFromQueue waits on this flag, and onConnectionChanged checks it so that it does not
     * start a second loop.
     */
    private volatile boolean loopRunning = false;
    /**
     * Parsed from baseUrl in startIssue only to derive fileName.
     */
    private URL url;

    /**
     * Posts a separate tap-to-open notification for the oldest finished issue, then removes it
     * from completedIssues so the next call reports the next one.
     */
    private void notifyDownloadComplete() {
        if(completedIssues!=null && completedIssues.size()>0){
            DownloadTask currentIssue = (DownloadTask) completedIssues.get(0);
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created again on every call; creating a channel with an existing id
            // does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               NotificationChannel notificationChannel =  new NotificationChannel("121", "magChannel", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("magDownloadChannel");
                notificationChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            String title = ((DownloadTask)completedIssues.get(0)).getMagazineName() +" - "+((DownloadTask)completedIssues.get(0)).getEditionTitle();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "121")
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(title)
                    .setContentText("Download completed")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setColor(0x3399ff)
            .setChannelId("121");
            mBuilder.setSmallIcon(R.drawable.mag_notification);

            // Tapping opens SharingActivity with this issue's magazine and edition ids, and the
            // per-issue request code keeps the PendingIntents of different issues apart.
            Intent intent = new Intent(getApplicationContext(), SharingActivity.class);
            intent.putExtra("fromDownload", "yes");
            intent.putExtra("to", "pdf");
            intent.putExtra("magazine_id", ((DownloadTask)completedIssues.get(0)).getMagazineId());
            intent.putExtra("issueId", ((DownloadTask)completedIssues.get(0)).getEditionId());
            intent.putExtra("magazine_name", ((DownloadTask)completedIssues.get(0)).getMagazineName());
            PendingIntent pendingIntent;
            // From Android S a mutability flag is required, so FLAG_IMMUTABLE is used; older
            // versions use FLAG_UPDATE_CURRENT, which replaces the extras of a matching pending
            // intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, ((DownloadTask)completedIssues.get(0)).getNotificationId(), intent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, ((DownloadTask)completedIssues.get(0)).getNotificationId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(((DownloadTask)completedIssues.get(0)).getNotificationId(), mBuilder.build());

            if(completedIssues!=null && completedIssues.size()>0){
                completedIssues.remove(0);
            }
        }
    }
    /**
     * Puts the service in the foreground with an ongoing notification on the "evrorex.download"
     * channel; it runs from onCreate and again after each enqueued issue on Android O and later.
     */
    private void startForegroundNotification() {
        NotificationChannel channel = null;
        NotificationCompat.Builder builder;
        String CHANNEL_ID = "evrorex.download";
        NotificationManager notificationManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID,
                    "downloadpdf",
                    NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle("Downloading Magzines Issues...")  //Set the first line of text in the platform notification template.
                .setSmallIcon(R.drawable.mag_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory("service");

        Notification notification = builder.build();

        // Uses notificationId, the same id as updateProgressNotification, so later progress posts
        // overwrite this notification's text.
        startForeground(notificationId, notification);
    }

    /**
     * Worked example: with issueIndex 2 and totalIssues 3 the text is "2 of 3 ISSUES"; a
     * single-issue run always shows "1 OF 1 ISSUE".
     */
    private void updateProgressNotification() {
       String content;
        if(totalIssues == 1){
            content = "1 OF "+"1"+" ISSUE";
        }else{
            content = issueIndex +" of "+totalIssues+" ISSUES";
        }
       String title;
       if(currentIssue!= null && currentIssue.getMagazineName() != null){
           title = currentIssue.getMagazineName() + " - "+currentIssue.getEditionTitle() +" - Downloading" ;
       }else{
           title = "Content";
       }
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        // The bar's maximum is the issue's page count parsed from a string, so currentIssue must
        // be set and its page count numeric; both callers check currentIssue first.
        notificationBuilder.setProgress(Integer.parseInt(currentIssue.getPageCount()), pagesDownloaded, false);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Runs on the calling background thread and fetches pages 0 to pageCount-1 in order; existing
     * page files are skipped in downloadPage, so a restarted loop resumes where files stop.
     */
    private void downloadPages(int startFrom) {
        stopRequested = false;
        final int loop = ++loopId;
        loopRunning = true;
        try {
            for (int page = 0; page < pageCount; page++) {
                // When an issue completes inside this loop, onPageDownloaded starts the next issue
                // by calling this method again on the same thread; the inner call's new loopId
                // makes this outer loop exit once the inner call returns.
                if (stopRequested || loop != loopId) break;
                downloadPage(page);
            }
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure while still online, with this loop still current, pauses only the
            // current issue; removeFromQueue then starts the next queued issue.
            if (loop == loopId && !stopRequested && currentIssue != null && NetworkUtil.isConnected(getApplicationContext())) {
                pauseDownload(currentIssue.getUrl(), false, currentIssue.getZeroUrlPdfPosition(), currentIssue.getEditionId(), false, currentIssue.isSpecialIssue());
            }
        } finally {
            // Only the most recent loop clears the flag, so an outer loop that was replaced does
            // not mark the newer loop as stopped.
            if (loop == loopId) loopRunning = false;
        }
    }

    /**
     * Sets up per-issue state and then runs the page loop synchronously, so it returns only when
     * this issue, and any issues chained after it, stop downloading.
     */
    private void startIssue(DownloadTask issue) {
        File dir = new File(issue.getFileRoot());
        // Pages are written straight into the issue's file root, so the directory and its parents
        // must exist before the first page file is opened.
        if (!dir.exists()) dir.mkdirs();  // ensure dir exists

        baseUrl = issue.getUrl();
        bucketName = issue.getBucketName();
        saveDir = issue.getFileRoot();
        try {
            url = new URL(baseUrl);
            // The last path segment of the URL gives fileName, with "pdf" as the fallback for a
            // malformed URL; downloadPage replaces both file names for every page.
            fileName = new File(url.getFile()).getName();
        } catch (Exception e) {
            fileName = "pdf";
            e.printStackTrace();
        }

        pdfFile = new File(saveDir, fileName);
        tempFile = new File(saveDir, fileName + ".download");
        downloadPages(startPage);
    }

    private void shutdown() {
        stopDownloadService();
    }

    /**
     * Prepares the shared builder used for progress and "awaiting network" notifications on
     * channel "121", which the completion notifications also use; an existing builder is reused,
     * so its earlier settings carry over.
     */
    private void createDefaultNotification() {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("121", "magChannel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("magDownloadChannel");
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "121");
        }

        // setPriority is called twice and the later call applies, so the builder ends at
        // PRIORITY_HIGH.
        notificationBuilder
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle("1 of 3 of issues is downloading")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.mag_notification)
                .setColor(0x3399ff)
                .setChannelId("121")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationBuilder.setSmallIcon(R.drawable.mag_notification);
        Intent intent = new Intent(getApplicationContext(), SharingActivity.class);
        intent.putExtra("fromDownload", "yes");
        // Tapping the progress notification opens SharingActivity with "to" set to "home", using
        // the fixed request code 1.
        intent.putExtra("to", "home");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 1, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder.setContentIntent(pendingIntent);
    }

    /**
     * If the queue holds just one task, that is the one just added, so a new DownloadPdfTask
     * starts it. With more tasks a download is already running, so only "queued" broadcasts are
     * sent.
     */
    private void startQueuedDownloads() {
        if (queue != null && queue.size() == 1) {
            DownloadPdfTask task = new DownloadPdfTask("DownloadPDFTask");
            task.execute();
        } else if (queue != null && queue.size() > 1) {
            // Iterates over a copy because other threads may remove entries from the queue
            // meanwhile; for example, with queue [A current, B, C], only B and C are broadcast,
            // and nothing is sent while currentIssue is null.
            ArrayList<DownloadTask> localList = new ArrayList<>(queue);
            for (DownloadTask track : localList) {
                if (currentIssue != null && !currentIssue.getEditionId().equalsIgnoreCase(track.getEditionId())) {
                    sendQueuedBroadcast(track);
                }
            }
            localList.clear();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The foreground notification is posted first; the builder and notification manager
            // are set up before the receivers are registered, because onConnectionChanged uses
            // both as soon as callbacks arrive.
            startForegroundNotification();
        }
        createDefaultNotification();
        databaseHelper = new DatabaseHelper(getApplicationContext());
        registerUpdateReceiver();
        registerConnectionReceiver();
    }

    @Override
    public void onDestroy() {
        // Cleared first so that connectivity callbacks stop acting; the pending network timeout is
        // removed, then every queued issue is reported as paused and the service is shut down.
        running = false;
        handler.removeCallbacks(timeoutTask);
        pauseAllDownloads();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying the service's own action are handled; types 3 and 5 read the url
        // and do nothing, type 4 pauses one edition and type 6 enqueues a new one.
        running = true;
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals("com.talvarex.evrorex.IDownloadPDFService")) {
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 3: // no-op
                    String URL_1 = intent.getStringExtra("url");
                    break;
                case 4: // Pause
                    String URL = intent.getStringExtra("url");
                    String zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                    boolean hasToUpdate = intent.getBooleanExtra("has_to_update", true);
                    String editionId = intent.getStringExtra("edition_id");
                    pauseDownload(URL, hasToUpdate, zeroPdfPosition, editionId, false, intent.getBooleanExtra("is_special_issue", false));
                    break;
                case 5: // no-op
                    String URL_2 = intent.getStringExtra("url");
                    break;
                case 6: // Start new download
                    String url = intent.getStringExtra("url");
                    String fileRoot = intent.getStringExtra("fileRoot");
                    String fileSubRoot = intent.getStringExtra("fileSubRoot");
                    boolean isBulk = intent.getBooleanExtra("bulk_download", false);
                    String bucketName = intent.getStringExtra("bucket_name");
                    String pageCount = intent.getStringExtra("pageCount");
                    boolean isSpecialIssue = intent.getBooleanExtra("is_special_issue", false);
                    String zeroPdf = intent.getStringExtra("zero_pdf_position");
                    String editionId1 = intent.getStringExtra("edition_id");
                    // The edition title is stored in preferences under the key made of the URL
                    // followed by "title".
                    DownloadPrefs.savePreference(this, url + "title", intent.getStringExtra("edition_title"));
                    String editionTitle = intent.getStringExtra("edition_title");
                    String magazineName = intent.getStringExtra("magazine_name");
                    String magazineId = intent.getStringExtra("magazine_id");
                    // Incremented before use, so each enqueued issue gets its own notification id.
                    this.nextNotificationId += 1;
                    DownloadTask task = new DownloadTask(url, fileRoot, fileSubRoot, bucketName, pageCount, zeroPdf, editionId1, isBulk, isSpecialIssue, editionTitle, magazineName, magazineId, this.nextNotificationId, 6);
                    synchronized (queue) {
                        this.queue.add(task);
                    }
                    // The total includes the issues completed in this run and the one currently downloading.
                    this.totalIssues = issueIndex - 1 + this.queue.size();
                    // Starts downloading only if this is the sole queued task; otherwise it just
                    // announces the waiting tasks.
                    startQueuedDownloads();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundNotification();
                    }
                    break;
            }
        }
        // START_STICKY has the system recreate the service after it is killed, and the null intent
        // it then receives is skipped by the check above.
        return START_STICKY;
    }

    /**
     * Page indexes are zero-based on disk but one-based on the server: page 0 is saved as "0.pdf",
     * fetched from baseUrl + "/1.pdf", and written to "0.pdf.download" first.
     */
    public void downloadPageFromNetwork(int page) throws IOException {
        fileName = new File(page + ".pdf").getName();
        pdfFile = new File(saveDir, fileName);
        tempFile = new File(saveDir, fileName + ".download");

        // The exception is thrown and caught right here, so this check only logs; the blocking
        // offline check is in downloadPage.
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            try {
                throw new NetworkErrorException("Network blocked.");
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }

        // "%20" is turned back into a space so that the multi-argument URI constructor below can
        // encode the path once; for example, "my%20mag" becomes "my mag" and then "my%20mag"
        // again, with any other illegal characters encoded too.
        String cUrl = baseUrl.replace("%20", " ") + "/" + (page + 1) + ".pdf";
        URL url = new URL(cUrl);

        InputStream input = null;
        try {


            // 1) Build a URI from the URL parts
            URI uri = new URI(url.getProtocol(), url.getUserInfo(),
                    url.getHost(), url.getPort(), url.getPath(), url.getQuery(),
                    url.getRef());

            // 2) Create a new URL from the URI
            URL newUrl = uri.toURL();
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(newUrl.openConnection());
            // The HEAD request, sent with a Range header when a partial temp file exists, is used
            // only for the redirect status and content length; the body comes from a separate
            // request below.
            conn.setRequestMethod("HEAD");
            long existingFileSize = 0;
            if (tempFile.exists()) {
                existingFileSize = tempFile.length();
                conn.setRequestProperty("Range", "bytes=" + existingFileSize + "-");
            }
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();
            // Redirects are followed by hand, and only for a single 301 hop; the HEAD request is
            // then repeated at the Location URL.
            if (conn.getResponseCode() == 301) {
                String loc = conn.getHeaderField("Location");
                conn.disconnect();
                URL newUrl1 = new URL(loc);

                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(newUrl1.openConnection());
                conn.setRequestMethod("HEAD");
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();
                newUrl = newUrl1;
            }
            // openStream makes a fresh GET to the possibly redirected URL without the Range
            // header, so the whole page is fetched again.
            input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(newUrl));
            contentLength = conn.getContentLength();
            conn.disconnect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // The stream is opened without append, so any earlier partial temp data is replaced by the
        // new body.
        OutputStream output = new FileOutputStream(tempFile);
        byte[] data = new byte[8192];
        int count;

        try {
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
        } finally {
            output.close();
            input.close();
        }
        // With pauseAll true, the pause clears the whole queue and shuts the service down on a
        // background task; this method still finishes renaming and counting the page.
        if (contentLength == -1 || aborted || error != null) {
            pauseDownload(currentIssue.getUrl(), false, currentIssue.getZeroUrlPdfPosition(), currentIssue.getEditionId(), true, currentIssue.isSpecialIssue());
        }
        // Only the renamed file counts as a finished page in downloadPage's existence check.
        tempFile.renameTo(pdfFile);

        if (currentIssue != null) {
            onPageDownloaded();
        }
        input.close();
    }

    /**
     * Skipped pages are still counted, so progress and completion detection include pages saved by
     * an earlier run.
     */
    private long downloadPage(int page) throws NetworkErrorException, IOException {
        fileName = new File(page + ".pdf").getName();
        pdfFile = new File(saveDir, fileName);
        tempFile = new File(saveDir, fileName + ".download");

        if (pdfFile.exists()) {
            if (currentIssue != null) {
                onPageDownloaded();
            }
            return 0;
        }

        // Throwing when offline ends the current downloadPages loop.
        if (!NetworkUtil.isConnected(this)) {
            throw new NetworkErrorException("Network blocked.");
        }
            downloadPageFromNetwork(page);


        return 0;
    }

    /**
     * Worked example: for page count "12", the twelfth call completes the issue. The queue head
     * goes to completedIssues and is notified, broadcast and removed, then the counters are reset
     * and the next issue starts.
     */
    private void onPageDownloaded() {

        pagesDownloaded++;
        issuePagesDone++;
        if (currentIssue != null && Integer.parseInt(currentIssue.getPageCount()) == issuePagesDone) {
            // issue complete
            if (queue != null && queue.size() > 0) {
                // Relies on the queue head being the issue that has just finished.
                completedIssues.add(queue.get(0));
                notifyDownloadComplete();
                sendCompleteBroadcast();
                synchronized (queue) {
                    queue.remove(0);
                }
            }

            issueIndex++;
            pagesDownloaded = 0;
            startPage = 0;
            issuePagesDone = 0;

            // startIssue blocks here until the next issue's page loop ends, so the code below runs
            // only afterwards.
            if (queue.size() > 0) {
                currentIssue = queue.get(0);
                pageCount = Integer.parseInt(currentIssue.getPageCount());
                startIssue(currentIssue);
            } else {
                // With nothing left, a second completion broadcast is sent for the issue that just
                // finished, since currentIssue still refers to it.
                sendCompleteBroadcast();
            }
        } else {
            sendProgressBroadcast();
        }
        if (currentIssue != null) {
            updateProgressNotification();
        }
    }

    /**
     * Listens for the framework's connectivity broadcast; any registration error is logged and the
     * service keeps running without network callbacks.
     */
    private void registerConnectionReceiver() {
        try {
            if (connectionReceiver == null) {
                connectionReceiver = new ConnectionChangeReceiver(this);
            }
            IntentFilter f = new IntentFilter();
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Iterates over a copy because each pause's background task clears the real queue. Each call
     * sends one paused broadcast, and the first removal clears the queue and shuts down.
     */
    private void pauseAllDownloads() {
        if (queue != null && queue.size() > 0) {
            ArrayList<DownloadTask> localList = new ArrayList<>();
            localList.addAll(queue);
            for (DownloadTask task : localList) {
                pauseDownload(task.getUrl(), false, task.getZeroUrlPdfPosition(), task.getEditionId(), true, task.isSpecialIssue());
            }
        }
        shutdown();
    }

    /**
     * The paused broadcast is sent at once on the caller's thread, while the queue change runs on
     * a background task because removeFromQueue can block until the page loop stops. The task
     * passes the currentIssue field as it stands when it runs.
     */
    private void pauseDownload(final String Url, boolean hasToUpdate, String zeroPdfPosition, String editionId, boolean pauseAll, boolean isSpecialIssue) {
        sendPausedBroadcast(zeroPdfPosition, hasToUpdate, isSpecialIssue);
        new CoroutineAsyncTask<Void, Void, Void>("pauseCurrentDownload") {
            @Override
            public Void doInBackground(Void... voids) {
                removeFromQueue(currentIssue, editionId, pauseAll);
                return null;
            }
        }.execute();
    }

    /**
     * Handles three cases: pause everything; pause the issue currently downloading, matching the
     * edition id case-insensitively; or drop a waiting issue from the queue.
     */
    private void removeFromQueue(DownloadTask currentIssue, String editionId, boolean pauseAll) {
        if (pauseAll && queue != null) {
            // Setting stopRequested ends the running loop at its next page check, and the cleared
            // queue leaves nothing to resume.
            stopRequested = true;
            synchronized (queue) {
                queue.clear();
            }
            shutdown();
            return;
        }

        if (currentIssue != null && currentIssue.getEditionId().equalsIgnoreCase(editionId)) {
            pagesDownloaded = 0;
            startPage = 0;
            issuePagesDone = 0;
            synchronized (queue) {
                queue.remove(currentIssue);
            }
            this.currentIssue = null;
            stopRequested = true;
            // Polls every 100 ms until the page loop has seen stopRequested; since the loop checks
            // only between pages, this can last as long as one page download.
            while (loopRunning) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // The next issue starts synchronously on this background task's thread; with an empty
            // queue the service shuts down.
            if (queue != null && queue.size() > 0) {
                this.currentIssue = queue.get(0);
                pageCount = Integer.parseInt(this.currentIssue.getPageCount());
                startIssue(this.currentIssue);
            } else if (queue == null || queue.size() == 0) {
                shutdown();
                return;
            }
        } else {
            if (queue != null && queue.size() > 0) {
                synchronized (queue) {
                    for (DownloadTask task : queue) {
                        if (task.getEditionId().equalsIgnoreCase(editionId)) {
                            // Only the first matching entry is removed, and leaving the loop right
                            // after the removal avoids continuing to iterate over a list that was
                            // just changed.
                            queue.remove(task);
                            break;
                        }
                    }
                }
            } else if (queue == null || queue.size() == 0) {
                shutdown();
                return;
            }
        }
        // The total is reset to the number of tasks still queued.
        totalIssues = queue.size();
    }

    /**
     * Sent as type 6 with is_paused false; setPackage limits delivery to this app's receivers.
     */
    private void sendQueuedBroadcast(DownloadTask task) {
        Intent queuedIntent = new Intent("com.talvarex.evrorex");
        queuedIntent.putExtra("type", 6);
        queuedIntent.putExtra("url", task.getUrl());
        queuedIntent.putExtra("is_special_issue", task.isSpecialIssue());
        queuedIntent.putExtra("zero_pdf_position", task.getZeroUrlPdfPosition());
        queuedIntent.putExtra("is_paused", false);
        queuedIntent.setPackage(getPackageName());
        sendBroadcast(queuedIntent);
    }

    /**
     * Type 1 with progress "100"; UpdateReceiver handles it by marking the issue complete in the
     * database. Any exception, such as a null currentIssue, is logged and no broadcast is sent.
     */
    private void sendCompleteBroadcast() {
        try {
            Intent completedIntent = new Intent("com.talvarex.evrorex");
            completedIntent.putExtra("type", 1);
            completedIntent.putExtra("process_speed", 0);
            completedIntent.putExtra("process_progress", "100");
            completedIntent.putExtra("url", "");
            completedIntent.putExtra("zero_pdf_position", currentIssue.getZeroUrlPdfPosition());
            completedIntent.putExtra("is_special_issue", currentIssue.isSpecialIssue());
            completedIntent.setPackage(getPackageName());
            sendBroadcast(completedIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress extra carries the raw page count, not a percentage; after 5 pages it is "5".
     */
    private void sendPausedBroadcast(String zeroPdfPosition, boolean hasToUpdate, boolean isSpecialIssue) {
        Intent pausedIntent = new Intent("com.talvarex.evrorex");
        pausedIntent.putExtra("type", 4);
        pausedIntent.putExtra("url", baseUrl);
        pausedIntent.putExtra("zero_pdf_position", zeroPdfPosition);
        pausedIntent.putExtra("is_special_issue", isSpecialIssue);
        pausedIntent.putExtra("process_progress", pagesDownloaded+"");
        pausedIntent.putExtra("has_to_update",hasToUpdate);
        pausedIntent.setPackage(getPackageName());
        sendBroadcast(pausedIntent);
    }

    /**
     * The percentage uses integer division: 5 of 12 pages gives 500 / 12 = 41. A null issue, a
     * non-numeric page count or a zero page count throws, and the exception is logged and no
     * broadcast is sent.
     */
    private void sendProgressBroadcast() {
        try {
            int progress = pagesDownloaded * 100 / Integer.parseInt(currentIssue.getPageCount());
            Intent progressIntent = new Intent("com.talvarex.evrorex");
            progressIntent.putExtra("type", 0);
            progressIntent.putExtra("process_speed", 0);
            progressIntent.putExtra("process_progress", progress + "");
            progressIntent.putExtra("url", "");
            progressIntent.putExtra("zero_pdf_position", currentIssue.getZeroUrlPdfPosition());
            progressIntent.putExtra("is_special_issue", currentIssue.isSpecialIssue());
            progressIntent.setPackage(getPackageName());
            sendBroadcast(progressIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Network change handler from ConnectionChangeReceiver
    @Override
    public void onConnectionChanged(boolean enabled) {
        // Acts only once the first callback has set networkReady and while the service is running.
        if (networkReady && running) {
            if (enabled) {
                // Reconnecting removes all pending timeouts; if no loop is running, a new task
                // restarts from the queue head, and pages already saved are skipped.
                handler.removeCallbacks(timeoutTask);
                if (!loopRunning) {
                    DownloadPdfTask task = new DownloadPdfTask("DownloadPDFTask");
                    task.execute();
                }
            } else {
                notificationBuilder.setContentTitle("Awaiting for network connection...");
                if (currentIssue != null) {
                    notificationBuilder.setProgress(Integer.parseInt(currentIssue.getPageCount()),
                            pagesDownloaded, false);
                } else {
                    // With no current issue the bar's maximum equals its value, so it shows full.
                    notificationBuilder.setProgress(pagesDownloaded, pagesDownloaded, false);
                }
                // 120 * 60 * 1000 = 7,200,000 ms, so two hours offline pause every download; each
                // loss callback posts one more timeout, and reconnecting removes them all.
                notificationManager.notify(notificationId, notificationBuilder.build());
                // schedule pause after timeout
                handler.postDelayed(timeoutTask, 120 * 60 * 1000);
            }
        }
        networkReady = true;
    }

    /**
     * Background task that starts the queue head; its doInBackground blocks through startIssue for
     * as long as that issue and any chained issues keep downloading.
     */
    private class DownloadPdfTask extends CoroutineAsyncTask<Void, Void, Void> {
        public DownloadPdfTask(String taskName) {
            super(taskName);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // An empty queue leaves the task with nothing to do; otherwise the head becomes
            // currentIssue and its "queued" broadcast goes out before its pages start.
            if (queue != null && queue.size() > 0) {
                currentIssue = queue.get(0);
                pageCount = Integer.parseInt(currentIssue.getPageCount());
                sendQueuedBroadcast(currentIssue);
                startIssue(currentIssue);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Leaves the foreground, removes the shared notification, unregisters both receivers and stops
     * the service. All steps share one try block, so an exception is logged and skips the steps
     * after it.
     */
    void stopDownloadService() {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////
    //          BROADCAST RECEIVER
    ///////////////////////////////////////////////////////
    public class UpdateReceiver extends DownloadReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleDownloadIntent(intent, context);
        }

        /**
         * zero_pdf_position is read as comma-separated fields: "en,42,s,7" gives lang code "en",
         * issue id "42" and status "s". A null or short value is logged and leaves the earlier
         * defaults.
         */
        private void handleDownloadIntent(Intent intent, Context context) {
            String status = "";
            String zeroPdfPosition = "", lang_code = "", issuseId = "";
            if (intent != null) {
                int type = intent.getIntExtra("type", -1);
                String URL;
                try {
                    zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                    lang_code = zeroPdfPosition.split(",")[0];
                    issuseId = zeroPdfPosition.split(",")[1];
                    status = zeroPdfPosition.split(",")[2];
                    String gId = zeroPdfPosition.split(",")[3];
                    URL = intent.getStringExtra("url");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case 3:
                        break;
                    case 4:
                        break;
                    // Completion marks the issue 100 percent in the magazine database, opening it
                    // first if needed, and removes its progress row; the service stops once the
                    // queue is empty.
                    case 1:
                        MagazineDatabase mzdb = new MagazineDatabase(context);
                        if (!mzdb.getDatabase().isOpen()) {
                            mzdb.openDatabase();
                        }
                        mzdb.updateDownloadPercent(issuseId, lang_code, status, "100");
                        mzdb.deleteDownloadProgress(issuseId, lang_code, status);
                        // If no more pending issues, shutdown service
                        if (queue == null || queue.size() == 0) {
                            shutdown();
                        }
                        break;
                }
            }
        }
    }

    /**
     * On Android O and later the receiver is registered as not exported, so only broadcasts from
     * this app reach it; any registration error is logged.
     */
    public void registerUpdateReceiver() {
        try {
            if (updateReceiver == null) {
                updateReceiver = new UpdateReceiver();
            }
            updateFilter = new IntentFilter();
            updateFilter.addAction("com.talvarex.evrorex");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateReceiver, updateFilter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
