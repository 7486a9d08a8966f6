package com.talvarex.evrorex.fragment;

import android.content.DialogInterface;

import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;

/**
 * Yes-button handler of the delete dialog. It logs the engagement event, then starts a
 * DeleteBookmarkTask for the chosen bookmark. The task reads the fragment's fields through this
 * object.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {

    final  Bookmarks bookmark;
    final ReaderBookmarkFragment fragment;

    DeleteClickListener(ReaderBookmarkFragment fragment, Bookmarks bookmarks)
   {
       this.fragment=fragment;
       this.bookmark=bookmarks;
   }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        HashMap<String,String> trackParams=new HashMap<>();
        trackParams.put("OS","Android");
        trackParams.put("Engagement","MRP - Bookmarks - Delete");
        trackParams.put("Page","Magazine Reader Page");
        AppUtils.trackEngagement(fragment.context,trackParams);
        DeleteBookmarkTask deleteBookmarkTask=new DeleteBookmarkTask(this,"DeleteBookmark");
        deleteBookmarkTask.execute();
    }
}
