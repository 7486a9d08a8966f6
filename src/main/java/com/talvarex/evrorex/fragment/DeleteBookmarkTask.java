/*
 * Deletes one bookmark on the server from a background task, then mirrors the delete in the local
 * database and the on-screen list. DeleteClickListener supplies every input, from the bookmark and
 * user to the database, adapter, dialog and refresh callback. doInBackground sends the request and
 * updates storage, and onPostExecute hands the response to onDeleteFinished for the UI work. The
 * volatile transportAtDelete flag carries the connectivity reading from the background step to the
 * UI step, so both steps decide on the same value.
 */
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

class DeleteBookmarkTask extends CoroutineAsyncTask<Void, Void, DeleteBookmark> {


    final DeleteClickListener clickListener;
    /**
     * Written on the background thread and read on the UI thread in onDeleteFinished. It is
     * volatile so the UI thread sees the written value, and it stays true until the background
     * step has run.
     */
    private volatile boolean transportAtDelete = true;
    DeleteBookmarkTask(DeleteClickListener deleteClickListener, String deleteBookmark) {
        super(deleteBookmark);
        this.clickListener=deleteClickListener;
    }



    /**
     * Builds the request from the bookmark, the user's UUID and the device ANDROID_ID, and sends
     * it. The delete counts as done when the server answers Success or when no transport is
     * active, so a null response passes only in the offline case.
     */
    public DeleteBookmark deleteBookmark(Void... params) {
        DeleteBookmark response = null;
        MagazineApiClient client = new MagazineApiClient(clickListener.context);
        UserId userid = new UserId();
        userid.setUid(clickListener.userDetails.getUuID());
        userid.setMid(clickListener.bookmark.getMid());
        userid.setIss_id(clickListener.bookmark.getIss_id());
        userid.setOs("android");
        userid.setPi(clickListener.bookmark.getPi());
        userid.setId(clickListener.bookmark.getId());
        userid.setUdid(Settings.Secure.getString(clickListener.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        response = client.deleteBookmark(userid);
        // Connectivity is sampled after the request returns, and this reading decides the offline
        // path.
        boolean transport_info=AppUtils.hasActiveTransport(clickListener.context);
        transportAtDelete = transport_info;
        if ((response != null && response.getStatus().equals("Success")) || !transport_info) {
            // Offline: record the deleted bookmark in preferences
            if (!transport_info && !clickListener.bookmark.getId().equals("0" + "_" + "offline" + "_" + clickListener.bookmark.getIss_id() + "_" + clickListener.bookmark.getPi())) {
                try {
                    UserPrefs  sp=UserPrefs.getInstance(clickListener.context);
                    Set<String> bc = sp.getStringSet("Bookmark-" + clickListener.bookmark.getIss_id(), new HashSet<String>());

                    bc.add(clickListener.bookmark.getId() + "___" + clickListener.bookmark.getPi());
                    sp.putStringSet("Bookmark-" + clickListener.bookmark.getIss_id(), bc);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            String mBookmarkId = clickListener.bookmark.getId();
            ArrayList<Bookmarks> bookmarkItem = new ArrayList<>();
            bookmarkItem.add(clickListener.bookmark);
            // Local rows change in this order: the bookmark's sub rows are removed, the bookmark
            // is inserted with the value 2, and then its row is deleted by id.
            clickListener.database.deleteBookmarkSub(mBookmarkId);
            clickListener.database.insertBookmarks(bookmarkItem, "2");
            clickListener.database.deleteBookmark(mBookmarkId);
        }
        return response;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if(clickListener.progressDialog!=null && !clickListener.progressDialog.isShowing())
        {
            clickListener.progressDialog.show();
        }
    }

    public void onDeleteFinished(DeleteBookmark response) {
        boolean transport_info=transportAtDelete;
        // The list and adapter change only while the fragment is attached, under the same
        // condition as the storage update. The dialog is dismissed in every case.
        if (clickListener.fragment.getActivity() != null && ((response != null && response.getStatus().equals("Success")) || !transport_info)) {
          clickListener.bookmarks.remove(clickListener.bookmark);
            clickListener.adapter.removeBookmark(clickListener.bookmark);
            clickListener.afterDelete.run();
        }
        if (clickListener.progressDialog != null && clickListener.progressDialog.isShowing())
            clickListener.progressDialog.dismiss();
    }



    @Override
    public DeleteBookmark doInBackground(Void... voids) {
        return deleteBookmark(voids);
    }

    @Override
    public void onPostExecute(DeleteBookmark deleteBookmark) {
        onDeleteFinished(deleteBookmark);
    }
}
