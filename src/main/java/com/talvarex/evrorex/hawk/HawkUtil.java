/*
 * Keeps payment records in the Hawk key-value store. Order SKU or product details are stored under
 * the order id and the status under orderId + "_status". Purchases are stored under numeric keys
 * taken from Hawk.count() at insert time. getPurchasePosition and getPendingPurchase scan keys "1"
 * up to count() minus one. getInstance reuses one instance, so only the first call's context
 * initialises Hawk.
 */
package com.talvarex.evrorex.hawk;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Objects;

import java.util.ArrayList;

public class HawkUtil {
    private static HawkUtil singleton = null;
    /**
     * Status codes intended for updateOrderStatus.
     */
    public static final int PAYMENT_SUCCESS=1;
    public static final int PAYMENT_PENDING=2;

    public HawkUtil(Context context) {
        // A null context skips Hawk.init, but the object is still created and, through
        // getInstance, kept as the singleton.
        if(context!=null) {
            Hawk.init(context).
                    build();
        }
    }

    //singleton usage for object reuse
    public static HawkUtil getInstance(Context context) {
        if(singleton==null) {
            singleton = new HawkUtil(context);
        }
        return singleton;
    }

    public String getPurchasePosition(String orderId) {
        // Stays "-1" when orderId is null or no stored purchase matches.
        String position="-1";
        if (orderId != null) {
            int index=-1;
            for (int i = 1; i < Hawk.count(); i++) {
                if (Hawk.contains(String.valueOf(i))) {
                    Purchase object=Hawk.get(String.valueOf(i));
                    // Matching ignores case; requireNonNull throws if a stored purchase has a null
                    // order id.
                    if ((object!=null) && Objects.requireNonNull(object.getOrderId()).equalsIgnoreCase(orderId)) {
                        index=i;
                        return String.valueOf(index);
                    }
                }
            }
            position=String.valueOf(index);
        }
        return position;
    }

    public void insertOrder(String orderId) {
    }

    /** Keeps the SKU an order was placed for under the order id, to match later purchase callbacks. */
    public void insertOrderSku(String orderId, SkuDetails skuDetails) {
        Hawk.put(orderId, skuDetails);
    }

    public void insertOrderSku(String orderId, ProductDetails productDetails) {
        Hawk.put(orderId, productDetails);
    }

    /** Keeps the latest payment state reported for an order. */
    public void updateOrderStatus(String orderId, int status) {
        Hawk.put(orderId + "_status", status);
    }

    public void insertOrderPurchase(String orderId,Purchase purchase,int paymentStatus) {
        // The key is the current entry count; for example, with 3 entries stored, the purchase
        // goes under "3".
        Hawk.put(String.valueOf(Hawk.count()), purchase);
    }

    public void deleteOrder(String orderId) {
        // Removes the numeric key that was found; with no match, the key "-1" is deleted.
        Hawk.delete(getPurchasePosition(orderId));
    }

    public ArrayList<Purchase> getPendingPurchase(){
        ArrayList<Purchase> pendingOrderList=new ArrayList<>();
        // Covers the same key range as getPurchasePosition and collects every purchase found
        // there.
        for (int i = 1; i < Hawk.count(); i++) {
            if (Hawk.contains(String.valueOf(i))) {
                pendingOrderList.add(Hawk.get(String.valueOf(i)));
            }
        }
        return pendingOrderList;
    }
}
