/*
 * Reads and writes string settings in one private SharedPreferences file shared by all callers.
 * savePreference uses commit, which writes synchronously and blocks the calling thread until the
 * write is done.
 */
package download;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class DownloadPrefs {
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // The null check means a failed lookup skips the write without throwing.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.evrorex.download", Context.MODE_PRIVATE);
    }
}
