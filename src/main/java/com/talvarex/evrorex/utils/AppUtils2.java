/*
 * Static helpers that read the Application held in a shared static field, which must be set before
 * the version name is read; without it the other helpers fall back to 0 or an empty string. The
 * screen width sets the image size, and buildImageUrl passes that size to
 * DhArticleMapper.resizeImageUrl. The time checks compare a past timestamp with either the wall
 * clock or the boot clock.
 */
package com.talvarex.evrorex.utils;

import android.app.Application;
import android.os.SystemClock;

import com.talvarex.evrorex.api.DhArticleMapper;

import android.util.Pair;

public abstract class AppUtils2 {
    public static Application application;
    private volatile static String versionName;

    public static String getVersionName() {
        // Double-checked locking on the volatile field. A failed lookup, including a null
        // application, is logged and leaves the field null, so the next call tries again.
        if (versionName == null) {
            synchronized (AppUtils2.class) {
                if (versionName == null) {
                    try {
                        versionName = application.getPackageManager().
                                getPackageInfo(application.getPackageName(), 0).versionName;
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }
            }
        }
        return versionName;
    }

    public static int getScreenWidth() {
        return application != null && application.getResources() != null
                && application.getResources().getDisplayMetrics() != null ?
                application.getResources().getDisplayMetrics().widthPixels : 0;
    }

    public static Pair<Integer, Integer> getImageSize() {
        int width = getScreenWidth();
        // Keeps a width-to-height ratio of 1.7, rounded. A width of 1080 gives 1080 / 1.7 =
        // 635.29, so 635; a width of 0 gives (0, 0).
        int height = Math.round(width / 1.7f);
        return Pair.create(width, height);
    }

    public static String getString(int resId, Object... formatArgs) {
        return application == null ? "" : application.getString(resId, formatArgs);
    }

    public static boolean isBlank(String value) {
        return (value == null) || (value.trim().isEmpty());
    }

    /**
     * Uses the wall clock, so time must be a System.currentTimeMillis value.
     */
    public static boolean isTimeElapsed(long time, long gap) {
        return isTimeElapsedWithClock(time, gap, false);
    }

    public static boolean isTimeElapsedWithClock(long time, long gap, boolean elapsed) {
        if (time < 0 || gap < 0) {
            throw new IllegalArgumentException(String.format(
                    "illegal arguments: time - %d, gap - %d", time, gap));
        }
        // True only once the gap has strictly passed on the chosen clock. With time 1000 and gap
        // 500, now 1600 gives 1000 < 1100, which is true; now 1500 gives 1000 < 1000, which is
        // false.
        return elapsed ?
                ((time) < SystemClock.elapsedRealtime() - gap) :
                ((time) < System.currentTimeMillis() - gap);
    }

    public static String buildImageUrl(String mag) {
        Pair<Integer, Integer> sizes = getImageSize();
        return DhArticleMapper.resizeImageUrl(mag, sizes.first, sizes.second, false);
    }
}
