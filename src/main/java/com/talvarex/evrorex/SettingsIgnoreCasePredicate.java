/*
 * Fixes a target string and matches each tested value through
 * SettingsActivity.isSameIgnoreCase(target, value); composition methods just defer to Predicate's
 * defaults.
 */
package com.talvarex.evrorex;


import java.util.function.Predicate;

public final class SettingsIgnoreCasePredicate implements Predicate {
    public final String target;

    public SettingsIgnoreCasePredicate(String target) {
        this.target = target;
    }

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
    public final boolean test(Object value) {
        // The cast to String throws ClassCastException for any other type; null is passed on
        // unchanged.
        return SettingsActivity.isSameIgnoreCase(this.target, (String) value);
    }
}
