package utils;

import android.content.res.Resources;

/** Size conversions for SpotlightView. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** Converts a size in dp to pixels on the device's screen density. */
    public static int toDp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
