/*
 * Frees local storage and moves the app's storage setting from the external folder to the internal
 * one. When auto-clear is enabled, doInBackground deletes issue folders while the remaining size
 * stays above the user's limit. It then rewrites the stored storage path if that path still points
 * at external storage. onPostExecute starts MoveToInternalFGService as a foreground service when
 * the external folder still exists and either usage is within the limit or auto-clear is on. The
 * database helper opened in the constructor is used by clearCache to drop each deleted folder's
 * record.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.MoveToInternalFGService;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AutoClearMemoryTask extends CoroutineAsyncTask<Void, Void, Void> {

    /**
     * Directories found by collectCacheFiles, each holding a file named "0"; clearCache sorts this
     * list and walks it.
     */
    ArrayList filesToDelete = new ArrayList();
    private Context context;
    private final UserPrefs preferences;
    private MagazineDatabase dataHelper;

    public AutoClearMemoryTask(Context context) {
        super("AutoClearMemoryTask");
        this.context = context;
        dataHelper = new MagazineDatabase(context);
        // The database is opened here so that clearCache can call removeFromMyDevice while the
        // task runs.
        dataHelper.openDatabase();
        preferences = UserPrefs.getInstance(context);
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            if (preferences.isAutoClearMemoryEnabled()) {
                clearCache();
            }
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
            String internalPath = context.getFilesDir().getAbsolutePath() + "/.Evrorex";
            String currentPath = preferences.getStringWithDefault("user_storage", internalPath);
            // Only a saved path equal to the external folder is rewritten; when the preference is
            // unset its default is the internal path, so nothing changes. EvrorexApp.storagePath
            // is updated too, so code reading that static field sees the new path.
            if (currentPath.equals(externalPath)) {
                preferences.setBoolean("app_specific_enabled", true);
                preferences.putStringValue("user_storage", internalPath);
                EvrorexApp.storagePath = internalPath;
            }
        } catch (Exception e1) {
            // Any failure, including one inside clearCache, is printed and tracked, and
            // doInBackground still returns null instead of throwing.
            e1.printStackTrace();
            new EventTracker().trackError(e1, "EXCEPTION", "AutoClearMemoryTask#doInBackground");
        }
        return null;
    }

    @Override
    public void onPostExecute(Void o) {
        super.onPostExecute(o);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
        File dir = new File(path);
        EvrorexApp app = (EvrorexApp) context.getApplicationContext();
        if (dir.exists()) {
            // The service starts when the external folder exists and either storageUsed is at most
            // storageLimit or auto-clear is enabled. With usage above the limit and auto-clear
            // off, it is not started.
            if (app.storageUsed <= app.storageLimit || preferences.isAutoClearMemoryEnabled()) {
                startCleanupService();
            }
        }
    }

    // Deletes the oldest issue folders while the remaining size stays above the configured limit
    private void clearCache() {
        String evrorexDir = getCacheDirectory();
        File filePath = new File(evrorexDir);
        // A missing or empty cache directory has size 0 and skips the whole pass.
        long fileSize = computeSize(filePath);
        if (fileSize > 0) {
            collectCacheFiles(filePath);
            // Entries are ordered by their lastModified values compared as decimal strings.
            Collections.sort(filesToDelete, new Comparator() {
                public int compareByModified(File file1, File file2) {
                    String lastModifiedFile1 = String.valueOf(file1.lastModified());
                    String lastModifiedFile2 = String.valueOf(file2.lastModified());
                    return lastModifiedFile1.compareTo(lastModifiedFile2);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }
            });
            int loopSize = filesToDelete.size();
            // Each candidate is checked once against the running total. One whose removal would
            // bring the total to or below the limit is kept, and the loop moves on to the next.
            // Example with a limit of 2000: the threshold is 2,048,000 bytes. A total of 5,000,000
            // and a 1,000,000-byte folder give 4,000,000, which is above it, so the folder is
            // deleted and the total becomes 4,000,000.
            for (int i = 0; i < loopSize; i++) {
                long updatedCacheSize = fileSize - computeSize((File) filesToDelete.get(i));
                // The preference value is multiplied by 1024 so it can be compared with the byte
                // totals from computeSize.
                if (updatedCacheSize > (UserPrefs.getInstance(context).getAutoClearMemorySize() * 1024)) {
                    File deletablePath = (File) filesToDelete.get(i);
                    deleteRecursively(deletablePath);
                    if (dataHelper != null) {
                        // The folder name is the key used to remove the matching device record.
                        dataHelper.removeFromMyDevice(deletablePath.getName());
                    }
                    fileSize = updatedCacheSize;
                }
            }
        }
    }

    /**
     * Sums File.length() of every entry under a directory, directories included, breadth-first
     * with the list used as a queue via remove(0), so deep trees need no recursion. A plain file
     * returns its own length, and a null or missing path returns 0.
     */
    private long computeSize(File filepath) {
        long size = 0;
        if (filepath != null && filepath.exists()) {
            if (filepath.isDirectory()) {
                List<File> stack = new LinkedList<File>();
                stack.add(filepath);
                while (!stack.isEmpty()) {
                    File child = stack.remove(0);
                    if (!child.exists()) {
                        continue;
                    }
                    File[] files = child.listFiles();
                    // Unreadable directories, for which listFiles returns null, and empty ones add
                    // nothing.
                    if (files == null || files.length == 0) {
                        continue;
                    }
                    for (File file : files) {
                        size += file.length();
                        if (file.isDirectory()) {
                            stack.add(file);
                        }
                    }
                }
                return size;
            } else {
                return filepath.length();
            }
        } else {
            return size;
        }
    }

    /**
     * Returns the external folder when it exists and the internal one otherwise.
     */
    private String getCacheDirectory() {
        String evrorexDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
        File filePath = new File(evrorexDir);
        String internalPath = context.getFilesDir().getAbsolutePath() + "/.Evrorex";
        if (filePath.exists()) {
            evrorexDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
        } else {
            evrorexDir = internalPath;
        }
        return evrorexDir;
    }

    /**
     * Walks the tree depth-first and adds the directory, not the file, once it meets a plain file
     * named "0" there. Scanning of that directory stops at that point, but subdirectories listed
     * before the file have already been visited and may be added too.
     */
    void collectCacheFiles(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                collectCacheFiles(files[i]);
            } else {
                if ((files[i].getName()).equals("0")) {
                    filesToDelete.add(dir);
                    break;
                }
            }
        }
    }

    /**
     * Children are deleted before the directory itself because File.delete fails on a non-empty
     * directory; the results of delete are ignored.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] childrens = file.listFiles();
            for (File children : childrens) {
                deleteRecursively(children);
            }
        }
        file.delete();
    }

    private void startCleanupService() {
        try {
            Intent msgIntent = new Intent(context, MoveToInternalFGService.class);
            // A failure to start the service is reported to ErrorReporter and EventTracker instead
            // of propagating.
            ContextCompat.startForegroundService(context, msgIntent);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            new EventTracker().trackError(e, "SERVICE_START_FAILED", "MoveToInternalFGService");
        }
    }
}
