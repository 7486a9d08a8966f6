package app.billing;

/**
 * Told by BillingLifecycle how the billing client came up: onBillingReady once its connection is
 * set up, onAlternateBilling when the user picks the alternative (user choice) billing. Each screen
 * overrides the events it needs.
 */
public interface BillingCallback {

    default void onBillingReady() {
    }

    default void onAlternateBilling() {
    }

    default void onDefaultBilling() {
    }

    default void onBillingConnected() {
    }

    default void onBillingDisconnected() {
    }
}
