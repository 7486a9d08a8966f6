package com.googleinappbilling.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that an inventory query of the in-app billing helper found.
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
