/*
 * Wraps one Magazines value as a raw Predicate whose test asks PurchasesFragment.isSameMagazine
 * whether a given String matches it.
 */
package com.talvarex.evrorex.fragment;

import com.talvarex.evrorex.models.Magazines;

import java.util.function.Predicate;

public final class MagazinePredicate2 implements Predicate {
    public final Magazines magazine;

    public MagazinePredicate2(Magazines magazines) {
        this.magazine = magazines;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The input must be a String or null; any other type throws ClassCastException here.
        return PurchasesFragment.isSameMagazine(this.magazine, (String) obj);
    }
}
