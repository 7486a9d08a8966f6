/*
 * Glide module that sets the disk cache to about 50 MB in the app's internal cache directory. It
 * registers no extra components.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class CustomCachingGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Environment.getDownloadCacheDirectory().getPath();
        //setting diskcache size to 50 mb
        //adjust size as per requirement
        int diskCacheSizeBytes = 50000000;

        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
