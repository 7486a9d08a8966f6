/*
 * Reads the CleverTap ID from the default CleverTapAPI instance for the app context, through one
 * eagerly created shared object.
 */
package com.talvarex.evrorex.utils;

import com.clevertap.android.sdk.CleverTapAPI;

public final class CleverTapHelper {
    public static final CleverTapHelper INSTANCE = new CleverTapHelper();

    private CleverTapHelper() {
    }

    /**
     * @return CleverTap ID on success, null on failure.
     */
    public final String getCleverTapId() {
        // Stays null when there is no default instance or the lookup throws; the exception is
        // printed, not rethrown.
        String id = null;
        CleverTapAPI clevertap;
        try {
            clevertap = CleverTapAPI.getDefaultInstance(AppContextHolder.INSTANCE.getAppContext());
            if (clevertap != null) {
                id = clevertap.getCleverTapID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
