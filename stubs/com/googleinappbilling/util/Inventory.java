package com.googleinappbilling.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the legacy in-app billing helper (see IabHelper): the purchases that an inventory
 * query found.
 */
public class Inventory {

    private final List<Purchase> purchases = new ArrayList<>();

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
