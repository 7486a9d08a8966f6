/*
 * Reports a purchase outcome, either as success with a message or per SKU.
 */
package com.talvarex.evrorex.utils;

import kotlin.Triple;

public interface PurchaseCallback {
    void onResult(boolean result, String errorMessage);

    void onPurchaseResult(String sku, String receipt, Triple resultCode);
}
