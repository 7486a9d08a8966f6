package com.talvarex.evrorex;



import java.util.function.Predicate;

/**
 * Tests a String against target, which is fixed at construction, using
 * ArticleActivity.isEqualToString. A non-String argument throws ClassCastException.
 */
public final class ArticleEqualToStringFilter implements Predicate {
    public final String target;

    public ArticleEqualToStringFilter(String str) {
        this.target = str;
    }

    /**
     * and, negate and or forward to the shared default combinators.
     */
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
    public final boolean test(Object obj) {
        return ArticleActivity.isEqualToString(this.target, (String) obj);
    }
}
