package com.talvarex.evrorex.utils;

import com.bumptech.glide.Glide;

/**
 * Frees what a closed screen leaves in memory. My Collections calls release() from onDestroy:
 * its pages load many cover images, and the decoded bitmaps left in Glide's memory cache are
 * dropped there (the disk cache stays). Must run on the main thread.
 */
public final class ResourceCleaner {

    private ResourceCleaner() {
    }

    public static void release() {
        Glide.get(AppContextHolder.INSTANCE.getAppContext()).clearMemory();
    }
}
