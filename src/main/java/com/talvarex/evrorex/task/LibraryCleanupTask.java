/*
 * Removes library downloads whose stored time is more than five days old. It deletes each edition
 * folder from storage, then updates the two database records for that edition. setDatabase must be
 * called before the task runs, because doInBackground reads the downloads through that database.
 */
package com.talvarex.evrorex.task;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.LibraryDownload;
import com.talvarex.evrorex.utils.EvrorexApp;

import java.io.File;
import java.util.ArrayList;

import app.database.MagazineDatabase;

/**
 * Coroutine-based AsyncTask for cleaning up expired library downloads.
 * Iterates through all library downloads, checks if they are older than 5 days,
 * and if so, renames and deletes the edition folder and updates its records.
 */
public class LibraryCleanupTask extends CoroutineAsyncTask {
    private MagazineDatabase database;

    public LibraryCleanupTask(String taskName) {
        super(taskName);
    }
    
    /**
     * Helper method to rename folder and delete recursively.
     */
    private void renameAndDelete(File folder) {
        // Appends the current time in milliseconds to the path, so ".../E1" becomes something like
        // ".../E11234". This moves the folder off its expected path before its contents are
        // deleted.
        File newName = new File(folder.getAbsolutePath() + System.currentTimeMillis());
        folder.renameTo(newName);
        deleteRecursively(newName);
    }

    /**
     * Recursively deletes a folder and its contents.
     */
    private void deleteRecursively(File root) {
        if(root.exists()) {
            File[] contents = root.listFiles();
            // When listFiles returns null, the method returns without deleting root.
            if(contents == null) return;
                
            for (int i = 0; i < contents.length; i++) {
                if (contents[i].isDirectory()) {
                    deleteRecursively(contents[i]);
                } else {
                    contents[i].delete();
                }
            }
        }
        // Runs after the children are removed, because File.delete only removes empty directories.
        root.delete();
    }

    @Override
    public Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    public Void doInBackground(Void... params) {
        ArrayList<LibraryDownload> libraryDownloads = database.getLibraryDownloads();
        if(libraryDownloads != null && libraryDownloads.size() > 0) {
            for(int i = 0;i < libraryDownloads.size();i++) {
                // The stored time is parsed as milliseconds. A non-numeric value throws
                // NumberFormatException out of the loop.
                long milis = Long.parseLong(libraryDownloads.get(i).getCurrentMilliTime());
                // 432000000 ms == 5 days
                if(System.currentTimeMillis() - milis > 432000000L) {
                    // The path repeats the magazine ID:
                    // storagePath/Library/<magazineId>/<magazineId>/<editionId>.
                    File file = new File(EvrorexApp.storagePath + "/Library/" +
                            libraryDownloads.get(i).getMagazineId() + "/" + libraryDownloads.get(i).getMagazineId() + "/" +
                            libraryDownloads.get(i).getEditionId());
                    renameAndDelete(file);
                    // The folder is removed first, then both records for the same magazine and
                    // edition are updated.
                    database.unusedHook(libraryDownloads.get(i).getMagazineId(), libraryDownloads.get(i).getEditionId(), "0");
                    database.deleteLibraryDownload(libraryDownloads.get(i).getMagazineId(), libraryDownloads.get(i).getEditionId(), "1");
                }
            }
        }
        return null;
    }

    public void setDatabase(MagazineDatabase database) {
        this.database = database;
    }
}
