/*
 * Reads and writes the IS_SRZ_DEEPLINK boolean in UserPrefs for the app context.
 */
package com.talvarex.evrorex.utils;

public final class DeepLinkPrefs {
    public static final DeepLinkPrefs INSTANCE = new DeepLinkPrefs();

    private DeepLinkPrefs() {
    }

    public static final boolean isSrzDeepLinkPending() {
        // Returns the negation of the stored flag, so an absent key, read with the default false,
        // reports true.
        return !UserPrefs.getInstance(AppContextHolder.INSTANCE.getAppContext()).getBoolean("IS_SRZ_DEEPLINK", false);
    }

    public static final void clearSrzDeepLink() {
        // Stores false under the same key that isSrzDeepLinkPending reads.
        UserPrefs.getInstance(AppContextHolder.INSTANCE.getAppContext()).putBoolean("IS_SRZ_DEEPLINK", Boolean.FALSE);
    }
}
