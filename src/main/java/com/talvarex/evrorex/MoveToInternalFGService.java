package com.talvarex.evrorex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import androidx.core.app.NotificationCompat;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;



/**
 * Foreground service that copies the ".Evrorex" folder from external storage into the app's files
 * directory, optionally deleting older cached downloads first. Only after a copy with enough free
 * space succeeds does the target become the stored storage path.
 */
public class MoveToInternalFGService extends Service {
    /**
     * Only ever set to true, never reset, so once any start intent carries "AutoClearMemory",
     * later start commands to the same instance also clear old downloads.
     */
    private boolean autoClearMemory = false;
    private MagazineDatabase dbHelper;
    /**
     * Filled by findCacheRoots during clearOldCache and emptied again on every start command.
     */
    private ArrayList cacheDirs;

    /**
     * Channels exist only from API 26. The id must match the one passed to the notification
     * builder in onStartCommand.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void startMove(String source, String target) {
        MoveFilesTask moveFilesTask = new MoveFilesTask(source, target);
        moveFilesTask.execute(new String[0]);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new MagazineDatabase(this);
        dbHelper.openDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Emptied before each run so cache roots found by an earlier run are not counted or
        // deleted twice.
        cacheDirs = new ArrayList();

        if (intent != null && intent.hasExtra("AutoClearMemory")) {
            autoClearMemory = true;
        }

        createChannel();
        int icon = R.drawable.mag_notification;
        String message = "Optimizing storage to offer you a better reading experience";
        if (autoClearMemory) {
            message = "Your old downloads are being deleted";
        }

        String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
        String targetPath = getFilesDir().getAbsolutePath() + "/.Evrorex";


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                .setContentText(message)
                .setSmallIcon(icon)

                .setProgress(100, 0, true); // Notification indeterminate

        // The notification is shown before the move starts, so the whole copy runs as foreground
        // work.
        startForeground(1, builder.build());

        // The copy runs in the task's background work, so this returns at once. START_NOT_STICKY
        // keeps the system from restarting the service after it is killed.
        startMove(currentPath, targetPath);
        return Service.START_NOT_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Background work: optional cache clearing, then a copy if there is room, then the storage
     * path is switched on success.
     */
    class MoveFilesTask extends CoroutineAsyncTask {

        private String sourcePath;
        private String targetPath;
        private long sourceSize;
        private boolean copyFailed = false;


        public MoveFilesTask(String currentPath, String targetPath) {
            super("MoveToAppDirTask");
            sourcePath = currentPath;
            this.targetPath = targetPath;
        }

        /**
         * Copies depth first. The source folder is renamed and deleted only after all of it was
         * copied and no copy of this move has failed. An exception is printed and swallowed
         * inside the call where it happens, so the caller's loop goes on with the next sibling.
         */
        private void copyRecursive(File sourceDir, File targetDir) {
            try {
                if (sourceDir.isDirectory()) {
                    if (!targetDir.exists()) {
                        targetDir.mkdir();
                    }

                    String[] children = sourceDir.list();
                    for (int i = 0; i < children.length; i++) {
                        copyRecursive(new File(sourceDir, children[i]), new File(targetDir, children[i]));
                    }
                    // Only the source folder is removed here, with all it holds. A source that is a
                    // plain file is copied and left in place.
                    if (!copyFailed && sourceDir.getPath().equals(sourcePath)) {
                        renameForDeletion(sourceDir);
                    }

                } else {
                    try (FileChannel in = new FileInputStream(sourceDir).getChannel();
                         FileChannel out = new FileOutputStream(targetDir).getChannel()) {
                        out.transferFrom(in, 0, in.size());
                    }
                }
            } catch (Exception ex) {
                copyFailed = true;
                ex.printStackTrace();
            }
        }


        /**
         * Appends the current milliseconds so the original name is free at once, e.g.
         * "/x/.Evrorex" becomes "/x/.Evrorex1234", and then deletes the renamed tree.
         */
        private void renameForDeletion(File file) {
            String deleteFilePath = file.getAbsolutePath() + System.currentTimeMillis();
            File deleteFile = new File(deleteFilePath);
            file.renameTo(deleteFile);
            deleteRecursively(deleteFile);
        }

        /**
         * Children go first because a directory with content cannot be deleted. A directory whose
         * listing is null is left alone.
         */
        private void deleteRecursively(File fileOrDirectory) {
            if (fileOrDirectory.exists()) {
                File[] list = fileOrDirectory.listFiles();
                if (list == null) {
                    return;
                }

                for (int i = 0; i < list.length; i++) {
                    if (list[i].isDirectory())
                        deleteRecursively(list[i]);
                    else
                        list[i].delete();
                }
            }
            fileOrDirectory.delete();

        }

        /**
         * Free bytes on the file system holding the path, e.g. 1,000 available blocks of 4,096
         * bytes give 4,096,000.
         */
        private long availableBytes(File file) {
            StatFs stat = new StatFs(file.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        }

        /**
         * Counts only children, so a plain file or a missing path gives 0.
         */
        private long recursiveSize(File file) {
            long length = 0;
            if (file.exists()) {
                File[] list = file.listFiles();
                if (list != null) {
                    if (list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i].isDirectory()) {
                                length += recursiveSize(list[i]);
                            } else {
                                length += list[i].length();
                            }
                        }
                    }
                }
            }

            return length;
        }

        //-----------------------------------
// Clear/delete older series files
//-----------------------------------
        private void clearOldCache() {
            //Get my device path
            String sMyDevice = EvrorexApp.storagePath;
            File series = new File(sMyDevice);
            long currentSize = totalSize(series);
            if (currentSize > 0) {

                findCacheRoots(series);
                Comparator<File> comparatorFiles = new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        //sort by last-modified time, compared as strings
                        return String.valueOf(f1.lastModified()).compareTo(String.valueOf(f2.lastModified()));

                    }
                };

                // call this to sort cachedirs list
                Collections.sort(cacheDirs, comparatorFiles);
                //Check my device folder -> series folder size

                int ln = cacheDirs.size();
                // Each root is deleted only if the size left after removing it still exceeds the
                // limit. Otherwise the subtraction is undone and the root is kept. A setting of
                // 500 gives a limit of 512,000 bytes.
                for (int i = 0; i < ln; i++) {
                    long lastcount = currentSize;
                    currentSize = currentSize - totalSize((File) cacheDirs.get(i));
                    // Check series size with autoClearMemorySize from UserPrefs
                    if (currentSize > UserPrefs.getInstance(MoveToInternalFGService.this).getAutoClearMemorySize() * 1024) {
                        deleteTree((File) cacheDirs.get(i));
                        if (dbHelper != null) {
                            // The folder name is the key removed from the device list.
                            dbHelper.removeFromMyDevice(((File) cacheDirs.get(i)).getName());
                        }
                    } else {
                        currentSize = lastcount;
                    }
                }
            }
        }

        //Calculate total path size
        private long totalSize(File p) {
            // Unlike recursiveSize, this also counts directory entries' own lengths and walks
            // breadth first with a queue. A plain file gives its own length.
            if (p == null || !p.exists())
                return 0;
            if (!p.isDirectory())
                return p.length();
            long total = 0;
            List<File> fQueue = new LinkedList<File>();
            fQueue.add(p);
            while (!fQueue.isEmpty()) {
                p = fQueue.remove(0);
                if (!p.exists()) {
                    continue;
                }

                File[] files = p.listFiles();
                if (files == null || files.length == 0)
                    continue;

                for (File f : files) {
                    total += f.length();
                    if (f.isDirectory())
                        fQueue.add(f);
                }
            }

            return total;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Params is the empty String array passed by startMove.
            return moveData((String[]) params);
        }

        //Delete folder and all subfolders/files
        void deleteTree(File file) {
            // If the listing is null, the children are skipped and the final delete of a non-empty
            // directory fails.
            if (file.isDirectory()) {
                File[] subfiles = file.listFiles();
                if (subfiles != null) {
                    for (File subfile : subfiles) {
                        deleteTree(subfile);
                    }
                }
            }
            file.delete();
        }

        public String moveData(String... strings) {

            // Clearing runs first, so the source is measured after old downloads are gone.
            if (autoClearMemory) {
                clearOldCache();

            }
            File sourceFile = new File(sourcePath);
            File targetFile = new File(targetPath);

            sourceSize = recursiveSize(sourceFile);
            // Free space is read on the target's parent, which exists even before ".Evrorex" is
            // created, e.g. "/a/files/.Evrorex" gives "/a/files".
            String targetDir = targetPath.substring(0, targetPath.lastIndexOf("/"));
            long freeSpace = availableBytes(new File(targetDir));
            // Free space must be strictly greater than the source size. An equal value returns "",
            // so no copy is made.
            if (freeSpace > sourceSize) {
                copyRecursive(sourceFile, targetFile);
                // A failed copy keeps the source and its path; with no source there is nothing to keep.
                return copyFailed && sourceFile.exists() ? "" : targetPath;
            } else {
                return "";
            }
        }

        /**
         * The return ends the scan of this directory once a "0" file is found, so entries listed
         * after it are not visited and the directory is recorded only once.
         */
        void findCacheRoots(File root) {
            // A directory that directly holds a file named "0" is a cache root
            File[] files = root.listFiles();

            for (int x = 0; x < files.length; x++) {

                if (files[x].isDirectory()) {
                    findCacheRoots(files[x]);
                } else {
                    String filename = files[x].getName();

                    if (filename.equals("0")) {
                        cacheDirs.add(root);
                        return;
                    }
                }
            }
        }

        public void finishMove(String destPath) {
            super.onPostExecute(destPath);
            // An empty path means there was too little space or the copy failed. In that case the
            // stored path and the flag are left unchanged; either way the service stops, which
            // removes the notification.
            if (!destPath.isEmpty()) {
                UserPrefs.getInstance(MoveToInternalFGService.this.getApplicationContext())
                        .putStringValue("user_storage", destPath);
                ((EvrorexApp) getApplication()).setStoragePath(destPath);
                UserPrefs.getInstance(getApplicationContext()).setBoolean("app_specific_enabled", true);
                stopForeground(true);

            }
            stopSelf();
        }

        @Override
        public void onPostExecute(Object result) {
            finishMove((String) result);
        }
    }
}
