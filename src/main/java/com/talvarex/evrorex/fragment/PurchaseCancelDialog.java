package com.talvarex.evrorex.fragment;

import com.talvarex.evrorex.PurchaseDialogFragment;

import java.util.HashMap;

/**
 * The "purchase cancelled" feedback dialog the payment screens show when the buyer backs out of
 * the store flow. It is the cancel-reason view of PurchaseDialogFragment (dialog mode 102); the
 * product identifier, purchase type and currency go with the chosen reason into payment tracking.
 */
public class PurchaseCancelDialog extends PurchaseDialogFragment {

    public PurchaseCancelDialog() {
    }

    public PurchaseCancelDialog(String identifier, String purchaseType, String currency) {
        super(102, false, null, paymentDetails(identifier, purchaseType, currency));
    }

    private static HashMap<String, String> paymentDetails(String identifier, String purchaseType, String currency) {
        HashMap<String, String> details = new HashMap<>();
        details.put("sku", identifier);
        details.put("Purchase Type", purchaseType);
        details.put("currency", currency);
        return details;
    }
}
