package com.talvarex.evrorex.fragment;

import android.content.DialogInterface;

import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;

/**
 * Positive button of the delete confirmation. It records the engagement event, then starts
 * DeleteBookmarkTask for this bookmark.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {
    final BookmarksFragment fragment;
    final Bookmarks bookmark;

    DeleteClickListener(BookmarksFragment fragment, Bookmarks bookmark) {
        this.fragment = fragment;
        this.bookmark = bookmark;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap();
        params.put("OS", "Android");
        params.put("Engagement", "MC - Bookmarks - Delete");
        params.put("Page", "My Collections Page");
        AppUtils.trackEngagement(fragment.context, params);

        // Execute the deletion task
        new DeleteBookmarkTask(
                this,
                "onBookMarkItemDelete"
        ).execute();
    }
}
