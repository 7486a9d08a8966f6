/*
 * Runs a startup sync on the JobIntentService worker and chains follow-up tasks through listener
 * callbacks. onHandleWork opens MagazineDatabase, loads the user details and sets the Crashlytics
 * user id, then posts a sync check and a memory cleanup to the main thread. The check result leads
 * to one of four outcomes: logout, no action, a full sync for a user with a uuid, or forex setup
 * for a user without one. The first sync completion starts forex setup and later completions clean
 * library files. Forex completion cleans library files only when there is no uuid.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.talvarex.evrorex.models.CheckSync;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;

public class UpdateMagazineService extends JobIntentService implements SyncTask.SyncCompletedListener, ForexRateTask.ForexListener, CheckSyncTask.CheckSyncListener {
    private MagazineDatabase dbHelper;
    private MagazineApiClient syncHelper;
    /**
     * Stays true until the first onSyncCompleted, so forex setup runs once and every later
     * completion cleans library files.
     */
    private boolean firstSync = true;
    private boolean syncInProgress = false;
    /**
     * Holds the key from the latest check result that led to a sync.
     */
    private String pendingKey;
    /**
     * Kept across checks: a response without a message leaves the previous value, which may still
     * be null, to be passed to the sync.
     */
    private CheckSync checkSync;
    private UserDetails userDetails;

    /**
     * Every enqueue uses job id 106, so JobIntentService treats these intents as work for the same
     * job.
     */
    public static void enqueueUpdate(Context context, Intent intent){
        enqueueWork(context, UpdateMagazineService.class, 106, intent);
    }


    private void deleteLibraryFiles() {
        // Posting to the main looper builds and starts the cleanup task on the main thread rather
        // than on the worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LibraryCleanupTask deleteLibraryFilesTask = new LibraryCleanupTask("DeleteLibraryFiles");
                deleteLibraryFilesTask.setDatabase(dbHelper);
                deleteLibraryFilesTask.execute();
            }
        });
    }

    private void startUserSetup() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The task receives this service as its listener, and onForexLoaded is the
                // ForexListener callback this class implements.
                new ForexRateTask(UpdateMagazineService.this, dbHelper);
            }
        });
    }

    @Override
    public void onForexLoaded() {
        // A missing user, a null or empty uuid, or a uuid of "0" each count as having no account,
        // and only then are library files removed.
        if((userDetails==null || userDetails.getUuID()==null || userDetails.getUuID().isEmpty() || userDetails.getUuID().equalsIgnoreCase("0"))){
            deleteLibraryFiles();
        }
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        dbHelper = new MagazineDatabase(this);
        if (!dbHelper.getDatabase().isOpen())
            dbHelper.openDatabase();

        userDetails = dbHelper.getUserDetails();

        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

        // Crashlytics gets the real user id only when it is present and not "0"; otherwise reports
        // are tagged "Guest".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            firebaseCrashlytics.setUserId(userDetails.getUserID());
        } else {
            firebaseCrashlytics.setUserId("Guest");
        }

        syncHelper = new MagazineApiClient(this);

        Handler handler = new Handler(Looper.getMainLooper());
        // Both tasks go to the main thread in posting order, so the sync check starts before the
        // memory cleanup, and onHandleWork returns without waiting for either.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CheckSyncTask fetchTask = new CheckSyncTask(UpdateMagazineService.this, UpdateMagazineService.this);
                fetchTask.execute();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                AutoClearMemoryTask startupTask = new AutoClearMemoryTask(UpdateMagazineService.this);
                startupTask.execute();
            }
        });
    }

    private void runSyncCheck(String key, CheckSync checkSync) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                syncInProgress = false;
                SyncTask syncTask = new SyncTask();
                // userDetails is non-null here because runSyncCheck is only reached from the
                // branch that checked its uuid.
                syncTask.startSync(UpdateMagazineService.this, syncHelper, dbHelper, userDetails.getUserID(), userDetails.getUuID(), key, checkSync);
            }
        });
    }

    private void runLogout() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SyncLogOutTask logoutTask = new SyncLogOutTask(UpdateMagazineService.this);
                logoutTask.execute();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckSyncCompleted(CheckSyncResponse response, String key) {
        // Status comparison is case-insensitive; a "Failure" status ends the chain, while a null
        // response or status falls through to the uuid check.
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Logout")) {
            runLogout();
        } else if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Failure")) {
            // failed check: nothing further to do
        } else if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")) {
            if (response != null && response.getMsg() != null) {
                checkSync = response.getMsg();
            }
            pendingKey = key;
            runSyncCheck(key, checkSync);
        } else {
            startUserSetup();
        }
    }

    @Override
    public void onSyncCompleted() {
        if (firstSync) {
            firstSync = false;
            startUserSetup();
        } else {
            deleteLibraryFiles();
        }

        // Runs after every sync completion, executed directly rather than posted to the main
        // looper.
        FavMagMetaTask postSyncTask = new FavMagMetaTask(this);
        postSyncTask.execute();
    }
}
