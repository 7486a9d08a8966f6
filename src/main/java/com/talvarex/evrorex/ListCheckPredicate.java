/*
 * Tests a single element, cast to List, with SplashActivity.hasElements.
 */
package com.talvarex.evrorex;

import java.util.List;
import java.util.function.Predicate;

public final class ListCheckPredicate implements Predicate {
    @Override
    public final boolean test(Object list) {
        return SplashActivity.hasElements((List) list);
    }
}
