/*
 * Called by BillingLifecycle after a successful consume, with the result and a restore flag.
 */
package app.billing;

public interface ConsumeCallback {

    void onConsumeFinished(com.android.billingclient.api.BillingResult billingResult, boolean isRestore);
}
