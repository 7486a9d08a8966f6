/*
 * Singleton holding one static boolean flag, which is read through isEnabled.
 */
package app.billing;

public final class FeatureFlags {
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    private static boolean enabled;

    private FeatureFlags() {}

    public final static boolean isEnabled() {
        return enabled;
    }
}
