package com.talvarex.evrorex;

import com.talvarex.evrorex.models.Purchases;

import java.util.function.Predicate;

/**
 * Raw Predicate over Purchases that passes both captured keys to
 * IssueActivityNew.matchesItemPurchase. A non-Purchases element throws ClassCastException.
 */
public final class PurchaseFilterPredicate implements Predicate {
    public final String firstKey;
    public final String secondKey;

    public PurchaseFilterPredicate(String firstKey, String secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    public final boolean test(Object obj) {
        return IssueActivityNew.matchesItemPurchase(this.firstKey, this.secondKey, (Purchases) obj);
    }
}
