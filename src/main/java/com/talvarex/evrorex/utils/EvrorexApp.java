package com.talvarex.evrorex.utils;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvarex.evrorex.di.Koin;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The application: holds the folder that issues, articles and shared images are stored under,
 * the analytics instance, and the storage figures that decide the storage warning and the
 * automatic clean-up.
 */
public class EvrorexApp extends Application {

    /** The folder everything downloaded is stored under; set from the "user_storage" setting. */
    public static String storagePath = "";

    /** Bytes used under storagePath, measured in the background at start. */
    public long storageUsed;
    /** The clean-up limit in bytes (the "auto_clear_memory_size" setting is in MB). */
    public long storageLimit;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.INSTANCE.setAppContext(this);
        AppUtils2.application = this;
        new Koin(this);
        UserPrefs prefs = UserPrefs.getInstance(this);
        setStoragePath(prefs.getStringWithDefault("user_storage", getEvrorexFolder()));
        setDarkTheme(prefs.getBoolean("dark_theme_enabled", false));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        storageLimit = prefs.getAutoClearMemorySize() * 1024L * 1024L;
        Executors.newSingleThreadExecutor().execute(() -> storageUsed = sizeOf(new File(storagePath)));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    public void setStoragePath(String path) {
        storagePath = path;
        new File(path).mkdirs();
    }

    /** The app's own storage folder, the default for "user_storage". */
    public String getEvrorexFolder() {
        return getFilesDir().getAbsolutePath() + "/.Evrorex";
    }

    /** The storage root the app's folders lie in. */
    public String getStorageRoot() {
        return getFilesDir().getAbsolutePath();
    }

    /** True where the app may still write to shared external storage (legacy storage). */
    public boolean isUsingExternalStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    public void setDarkTheme(boolean enabled) {
        AppCompatDelegate.setDefaultNightMode(enabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /** Checks of the install attribution (campaign) data. */
    public static class ConversionListener {
        /** True when the attribution data names this campaign. */
        public static boolean isSameCampaign(Map map, String campaign) {
            return map != null && campaign != null && campaign.equals(map.get("campaign"));
        }
    }
}
