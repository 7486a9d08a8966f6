/*
 * Stateless predicate testing a List with SplashActivity.hasEntries; and, negate and or defer to
 * Predicate defaults.
 */
package com.talvarex.evrorex;


import java.util.List;
import java.util.function.Predicate;

public final class SplashHasEntriesPredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object list) {
        // Arguments that are not Lists fail the cast with ClassCastException.
        return SplashActivity.hasEntries((List) list);
    }
}
