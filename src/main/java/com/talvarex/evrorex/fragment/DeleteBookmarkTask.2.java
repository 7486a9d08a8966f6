package com.talvarex.evrorex.fragment;

import android.provider.Settings;

import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.DeleteBookmark;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import app.evrorex.client.MagazineApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Deletes one bookmark. onPreExecute shows the loading dialog, the background step calls the API
 * and updates the database, and onPostExecute updates the fragment's list.
 */
class DeleteBookmarkTask extends CoroutineAsyncTask {
    final DeleteClickListener listener;

    DeleteBookmarkTask(DeleteClickListener listener, String methodName) {
        super(methodName);
        this.listener = listener;
    }

    /**
     * The local delete happens when the server answers "Success" or when there is no active
     * transport. Offline state alone is enough, whatever the API call returned.
     */
    public DeleteBookmark deleteRemote(Void... voids) {
        // Initialize API client
        MagazineApiClient magApiClient = new MagazineApiClient(listener.fragment.context);

        // Prepare request payload
        UserId userId = new UserId();
        userId.setUid(listener.fragment.userDetails.getUuID());
        userId.setMid(listener.bookmark.getMid());
        userId.setIss_id(listener.bookmark.getIss_id());
        userId.setOs("android");
        userId.setPi(listener.bookmark.getPi());
        userId.setId(listener.bookmark.getId());
        userId.setUdid(Settings.Secure.getString(
                listener.fragment.context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        ));

        // Delete bookmark from API
        DeleteBookmark deleteBookmark = magApiClient.deleteBookmark(userId);

        // Check network availability
        boolean isConnected = AppUtils.hasActiveTransport(listener.fragment.context);

        if ((deleteBookmark != null && deleteBookmark.getStatus().equals("Success")) || !isConnected) {

            // When offline, record the bookmark under its issue key unless it is a local offline bookmark
            if (!isConnected && !listener.bookmark.getId().equals(
                    "0_offline_" + listener.bookmark.getIss_id() + "_" + listener.bookmark.getPi()
            )) {
                // A failure here is logged, and the database update below still runs.
                try {
                    UserPrefs userPref = UserPrefs.getInstance(listener.fragment.context);
                    Set<String> bkSet =
                            userPref.getStringSet("Bookmark-" + listener.bookmark.getIss_id(), new HashSet<>());

                    bkSet.add(listener.bookmark.getId() + "___" + listener.bookmark.getPi());
                    userPref.putStringSet("Bookmark-" + listener.bookmark.getIss_id(), bkSet);

                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }

            // Update the local database
            String serverBookmarkId = listener.bookmark.getId();
            ArrayList<Bookmarks> bmList = new ArrayList<>();
            bmList.add(listener.bookmark);
            listener.fragment.dbHelper.deleteBookmarkSub(serverBookmarkId);
            listener.fragment.dbHelper.insertBookmarks(bmList, "2");
            listener.fragment.dbHelper.deleteBookmark(serverBookmarkId);
        }

        return deleteBookmark;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return deleteRemote((Void[]) params);
    }

    /**
     * Runs on the UI thread. The activity check applies only to the server-success case; the
     * offline case updates the UI regardless.
     */
    public void onDeleteFinished(DeleteBookmark deleteBookmark) {
        // Connectivity is read again here, so it can differ from the value used in the background
        // step.
        boolean isConnected = AppUtils.hasActiveTransport(listener.fragment.context);
        if ((listener.fragment.getActivity() != null && deleteBookmark != null
                && deleteBookmark.getStatus().equals("Success")) || !isConnected) {

            // Update adapter and UI after deletion
            listener.fragment.bookmarks.remove(listener.bookmark);
            listener.fragment.adapter.removeBookmark(listener.bookmark);

            listener.fragment.applyFilter();
            listener.fragment.updateEmptyState();

            // The loading dialog is dismissed only in this branch.
            if (listener.fragment.loadingDialog != null &&
                    listener.fragment.loadingDialog.isShowing()) {
                listener.fragment.loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // result is the value returned by deleteRemote.
        onDeleteFinished((DeleteBookmark) result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only if it is not already showing.
        if (listener.fragment.loadingDialog != null &&
                !listener.fragment.loadingDialog.isShowing()) {
            listener.fragment.loadingDialog.show();
        }
    }
}
