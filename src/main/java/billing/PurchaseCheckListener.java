package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Told whether the store account already owns a purchase, after a purchase attempt reported that
 * the item is already owned.
 */
public interface PurchaseCheckListener {
    void onChecked(BillingResult checkResult, boolean isPurchaseFoundInAccount);
}
