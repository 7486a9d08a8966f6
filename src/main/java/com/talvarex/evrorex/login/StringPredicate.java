/*
 * Adapts LoginFragmentNew.isEnglish to the Predicate<String> interface for APIs that take a
 * predicate.
 */
package com.talvarex.evrorex.login;

import java.util.function.Predicate;

public final class StringPredicate implements Predicate<String> {
    @Override
    public boolean test(String value) {
        return LoginFragmentNew.isEnglish(value);
    }
}
