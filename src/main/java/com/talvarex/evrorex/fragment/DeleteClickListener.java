/*
 * Bundles one bookmark and its owning fragment's state so DeleteBookmarkTask can read it, and
 * starts that task when the user confirms. Each of the two package-private constructors pulls the
 * fields from one fragment type and fixes its analytics labels and refresh callback, and the
 * private constructor only stores them. onClick sends the engagement event first, then creates and
 * runs a new task for each confirmation.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.LoadingDialog;

import app.adapters.BookmarksAdapter;
import app.database.MagazineDatabase;

import java.util.HashMap;
import java.util.List;

/**
 * Yes-button handler of the delete dialog, in the reader's bookmarks (ReaderBookmarkFragment) and
 * in My Collections (BookmarksFragment). It logs the engagement event, then starts a
 * DeleteBookmarkTask for the chosen bookmark. The task reads the fragment's fields through this
 * object.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {

    final  Bookmarks bookmark;
    final Fragment fragment;
    final Context context;
    final UserDetails userDetails;
    final MagazineDatabase database;
    /**
     * This is the same list object the fragment and its adapter hold, and the task removes the
     * deleted bookmark from it.
     */
    final List bookmarks;
    final BookmarksAdapter adapter;
    final LoadingDialog progressDialog;
    /** Redraws the fragment's list after a delete. */
    final Runnable afterDelete;
    /**
     * Engagement and page are sent as tracking parameters, and methodName is passed to the task's
     * constructor.
     */
    final String engagement;
    final String page;
    final String methodName;

    DeleteClickListener(ReaderBookmarkFragment fragment, Bookmarks bookmarks)
   {
       // In the reader, only the empty or content state is refreshed after a delete.
       this(fragment, bookmarks, fragment.context, fragment.userDetails, fragment.database, fragment.bookmarks,
               fragment.adapter, fragment.progressDialog, fragment::updateEmptyState,
               "MRP - Bookmarks - Delete", "Magazine Reader Page", "DeleteBookmark");
   }

    DeleteClickListener(BookmarksFragment fragment, Bookmarks bookmark) {
        // My Collections reapplies its filter first and then updates the empty state.
        this(fragment, bookmark, fragment.context, fragment.userDetails, fragment.dbHelper, fragment.bookmarks,
                fragment.adapter, fragment.loadingDialog, () -> {
                    fragment.applyFilter();
                    fragment.updateEmptyState();
                }, "MC - Bookmarks - Delete", "My Collections Page", "onBookMarkItemDelete");
    }

    private DeleteClickListener(Fragment fragment, Bookmarks bookmark, Context context, UserDetails userDetails,
                                MagazineDatabase database, List bookmarks, BookmarksAdapter adapter,
                                LoadingDialog progressDialog, Runnable afterDelete, String engagement, String page,
                                String methodName) {
        this.fragment = fragment;
        this.bookmark = bookmark;
        this.context = context;
        this.userDetails = userDetails;
        this.database = database;
        this.bookmarks = bookmarks;
        this.adapter = adapter;
        this.progressDialog = progressDialog;
        this.afterDelete = afterDelete;
        this.engagement = engagement;
        this.page = page;
        this.methodName = methodName;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        HashMap<String,String> trackParams=new HashMap<>();
        trackParams.put("OS","Android");
        trackParams.put("Engagement",engagement);
        trackParams.put("Page",page);
        AppUtils.trackEngagement(context,trackParams);
        // A fresh task is built for each click, and it reads every field through this listener.
        DeleteBookmarkTask deleteBookmarkTask=new DeleteBookmarkTask(this,methodName);
        deleteBookmarkTask.execute();
    }
}
