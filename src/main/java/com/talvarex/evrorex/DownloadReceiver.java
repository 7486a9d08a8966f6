/*
 * Receives download broadcasts and mirrors their state into MagazineDatabase's download-progress
 * entries. The int extra "type" picks the action: 1 sets the percent to "100" and deletes the
 * progress entry, 4 may write a final percent and then deletes the entry, 6 inserts a new progress
 * entry, and any other value does nothing. Each branch creates its own database instance, opens it
 * if needed and closes it before returning. The entry key comes from the comma-separated
 * "zero_pdf_position" extra.
 */
package com.talvarex.evrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.database.MagazineDatabase;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        this.handleDownloadIntent(intent, context);
    }


    private void handleDownloadIntent(Intent intent, Context context) { //function to handle the intent
        if (intent != null) {
            // A missing extra gives -1, which matches no branch, so the broadcast is ignored.
            int type = intent.getIntExtra("type", -1); //get type of intent

            // parts of the comma separated "zero_pdf_position" extra; parts after a failure stay empty
            String firstPart = "";
            String secondPart = "";
            String thirdPart = "";
            String fourthPart = "";
            String url = "";
            try {
                // Expects at least four comma-separated parts: "a,b,c,d" gives first a, second b,
                // third c, fourth d. A missing extra or too few parts throws, and the catch leaves
                // every part not yet assigned empty. url is read last, so it stays empty whenever
                // the split fails.
                String position = intent.getStringExtra("zero_pdf_position");
                firstPart = position.split(",")[0];
                secondPart = position.split(",")[1];
                thirdPart = position.split(",")[2];
                fourthPart = position.split(",")[3];
                url = intent.getStringExtra("url");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MagazineDatabase database;
            if (type != 1) {
                if (type != 4) {
                    if (type == 6) {
                        database = new MagazineDatabase(context); //create a Database instance
                        // The database is opened only if this new instance does not already report
                        // it open.
                        if (!database.getDatabase().isOpen()) { //if the database not already opened
                            database.openDatabase(); //open database
                        }

                        // Every branch passes the second part first, then the first and third
                        // parts, so insert, update and delete all address the same entry.
                        database.insertDownloadProgress(secondPart, firstPart, thirdPart, fourthPart, url); //insert progress of the downloads into database
                        database.close();
                    }
                } else {
                    // has_to_update defaults to true when the extra is absent.
                    boolean hasToUpdate = intent.getBooleanExtra("has_to_update", true);
                    database = new MagazineDatabase(context);
                    if (!database.getDatabase().isOpen()) {
                        database.openDatabase();
                    }

                    // A percent is written only when process_progress is non-empty, is not "0" and
                    // has_to_update is true; the progress entry is deleted in every case.
                    if (intent.getStringExtra("process_progress") != null && !intent.getStringExtra("process_progress").equals("")) {
                        if (hasToUpdate && !intent.getStringExtra("process_progress").equals("0")) {
                            database.updateDownloadPercent(secondPart, firstPart, thirdPart, intent.getStringExtra("process_progress"));
                        }
                    }

                    database.deleteDownloadProgress(secondPart, firstPart, thirdPart);
                    database.close();
                }
            } else {
                database = new MagazineDatabase(context);
                if (!database.getDatabase().isOpen()) {
                    database.openDatabase();
                }

                // Type 1 forces the stored percent to "100" before the progress entry is removed.
                database.updateDownloadPercent(secondPart, firstPart, thirdPart, "100");
                database.deleteDownloadProgress(secondPart, firstPart, thirdPart);
                database.close();
            }

        }
    }
}
