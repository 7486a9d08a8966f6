package tracking;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers which spotlights, by usage id, have been shown and closed. */
public class UsageTracker {
    private final SharedPreferences preferences;

    public UsageTracker(Context context) {
        preferences = context.getSharedPreferences("spotlight_usage", Context.MODE_PRIVATE);
    }

    /** Marks the spotlight with this usage id as shown; a null id is not stored. */
    public void track(String usageId) {
        if (usageId != null) {
            preferences.edit().putBoolean(usageId, true).apply();
        }
    }
}
