/*
 * Static wrapper for boolean flags in one private SharedPreferences file, whose name and context
 * are set once by init.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;

abstract class Prefs {
    private static String prefsName;

    private static Context appContext;

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefsReader = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefsReader.getBoolean(key, defaultValue);
    }

    /**
     * Must run before putBoolean or getBoolean, which otherwise dereference a null context. It
     * keeps only the application context, so no shorter-lived context is held.
     */
    public static synchronized void init(Context appContext, String preferenceName) {
        Prefs.appContext = appContext.getApplicationContext();
        Prefs.prefsName = preferenceName;
    }
}
