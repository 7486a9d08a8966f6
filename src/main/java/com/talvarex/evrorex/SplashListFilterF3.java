package com.talvarex.evrorex;

import j$.util.function.Predicate$_CC;

import java.util.List;
import java.util.function.Predicate;

/**
 * Predicate over a List that defers to SplashActivity.hasAnyItems. A non-List argument throws
 * ClassCastException.
 */
public final class SplashListFilterF3 implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return SplashActivity.hasAnyItems((List) obj);
    }
}
