/*
 * Moves a folder tree to a new location by copying it and then deleting the source, reporting
 * progress and the outcome to the Context passed in. The constructor opens the database, takes the
 * context as the listener and starts the work at once, so one instance runs one move. The
 * background step sizes the source, checks free space at the destination's parent and copies file
 * by file while publishing a running byte count. It deletes the source only if no copy failed.
 * totalSize and copiedBytes are shared by the copy and by the progress handler, which turns them
 * into a percentage.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.os.StatFs;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileMoveTask {



    private MoveFilesListener listener;
    private MagazineDatabase database;
    private long totalSize;
    /**
     * Counts up across the whole tree and is never reset.
     */
    private long copiedBytes = 0L;

    public FileMoveTask(Context context, String source, String destination){
        database = new MagazineDatabase(context);
        database.openDatabase();
        // Throws ClassCastException unless the context implements MoveFilesListener.
        listener = (MoveFilesListener) context;
        moveFiles(source, destination);
    }

    private void moveFiles(String source, String destination){
        new CoroutineAsyncTask("moveFilesTask"){

            @Override
            public Object doInBackground(Object[] params) {
                return moveInBackground((String[]) params);
            }

            @Override
            public void onPostExecute(Object result) {
                handleResult((String) result);
            }

            @Override
            public void onProgressUpdate(Object[] values) {
                handleProgress((String[]) values);
            }

            public String moveInBackground(String... params){
                String source = params[0];
                String destination = params[1];
                File fromFolder = new File(source);
                File toFile = new File(destination);


                // Measured before copying so that progress can be shown as a percentage of the
                // whole tree.
                totalSize = sizeOf(fromFolder);
                // The parent folder is the destination cut at its last "/", for example
                // "/a/b/Evrorex" becomes "/a/b". The destination must contain a "/".
                String destFolder = destination.substring(0, destination.lastIndexOf("/"));
                File dstFolder = new File(destFolder);

                // Needs strictly more free bytes than the tree size; otherwise nothing is copied
                // and "" is returned.
                if(availableBytes(dstFolder) > totalSize) {
                    copyRecursive(fromFolder, toFile);
                    // If any file failed, the source is kept, whatever was copied stays at the
                    // destination, and the result is "".
                    if(!copyFailed) {
                        removeSource(fromFolder);
                        return destination;
                    }
                }
                // The empty string is the failure signal that handleResult checks for.
                return "";
            }

            public void handleResult(String result){
                super.onPostExecute(result);
                if(listener != null){
                    if(!result.isEmpty()){
                        listener.onMoveComplete(result);
                    }else{
                        listener.onMoveFailed();
                    }
                }
            }
            public void handleProgress(String... values){
                String evrorexName = values[0];
                // values[1] is the cumulative byte count; for example, 150 of 600 bytes gives
                // (150*100)/600 = 25. A total of zero gives 0 instead of dividing by zero.
                int completed = totalSize != 0? (int) ((Long.parseLong(values[1]) * 100) / totalSize) : 0;
                // The path segment after "Evrorex" (any case) is used as the folder name when
                // looking up a display name.
                String[] path = values[0].split("/");
                for (int i = 0; i<path.length; i++){
                    if(path[i].equalsIgnoreCase("Evrorex")){
                        String folderName = path[i+1];
                        evrorexName = database.getMagazineName2(folderName);
                        break;
                    }
                }
                // The raw file path is shown when the lookup gives null, the text "null" or an
                // empty name, and it also stays when no Evrorex segment is found.
                if(evrorexName == null || evrorexName.equals("null") || evrorexName.isEmpty()){
                    evrorexName = values[0];
                }

                if(listener != null){
                    listener.onMoveProgress(evrorexName, completed);
                }
                super.onProgressUpdate(values);


            }

            // Set by any failed file or folder. Each recursive call has its own catch, so the
            // other entries are still copied after a failure.
            private boolean copyFailed = false;

            private void copyRecursive(File source, File destination){
                try {
                    if (source.isDirectory()) {
                        if(!destination.exists()){
                            // mkdir creates only one level, which is enough because each parent is
                            // created before its children during the walk.
                            destination.mkdir();
                        }
                        String[] files = source.list();
                        for (int n = 0; n < files.length; n++) {
                            copyRecursive(new File(source, files[n]),
                                    new File(destination, files[n]));
                        }
                    } else {
                        FileChannel sourceChannel = new FileInputStream(source)
                                .getChannel();
                        try {
                            FileChannel targetChannel = new FileOutputStream(destination)
                                    .getChannel();
                            try {
                                // Copies the whole file in one transfer; the target channel is
                                // closed before the source, each in its own finally.
                                targetChannel.transferFrom(sourceChannel, 0,
                                        sourceChannel.size());
                            } finally {
                                targetChannel.close();
                            }
                        } finally {
                            sourceChannel.close();
                        }

                        // Progress is published after each file, with that file's absolute path
                        // and the total bytes copied so far.
                        copiedBytes += source.length();
                        String[] values = {source.getAbsolutePath(), ""+copiedBytes};
                        publishProgress(values);
                    }
                }catch (Exception e){
                    copyFailed = true;
                    e.printStackTrace();
                }
            }

            private void removeSource(File source) {
                // Renames the source to its own path followed by the current time in milliseconds,
                // which frees the original name at once, then deletes the renamed tree.
                File toDelete = new File(source.getAbsolutePath() + System.currentTimeMillis());
                source.renameTo(toDelete);
                deleteRecursive(toDelete);
            }


            // Deletes children depth-first so that each directory is empty when its own delete
            // runs.
            private void deleteRecursive(File file){
                if(file.exists()){
                    File[] files = file.listFiles();
                    if(files == null)
                        return;
                    for (int i = 0; i<files.length; i++){
                        if(files[i].isDirectory()){
                            deleteRecursive(files[i]);
                        }else{
                            files[i].delete();
                        }
                    }
                }
                file.delete();
            }

            private long availableBytes(File folder) {
                StatFs stat = new StatFs(folder.getPath());
                // Free space in bytes on the filesystem that holds the folder.
                return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            }

            // Sums file lengths recursively; a missing or unlistable path counts as 0.
            private long sizeOf(File directory) {
                long length = 0;
                if(directory.exists()) {
                    File[] files = directory.listFiles();
                    if (files == null) {
                        return length;
                    }
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory())
                                length += sizeOf(files[i]);
                            else
                                length += files[i].length();
                        }
                    }
                }
                return length;
            }

        }.execute(new String[]{source, destination});
    }

    public interface MoveFilesListener{
        void onMoveComplete(String destination);
        void onMoveFailed();
        /**
         * completed is a whole-number percentage, and magName is either a name from the database
         * or the raw file path.
         */
        void onMoveProgress(String magName, int completed);
    }

}
