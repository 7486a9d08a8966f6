/*
 * Predicate that casts its argument to String and delegates to AppShareHelper.matches.
 */
package app.evrorex.client;

import java.util.function.Predicate;

public final /* synthetic */ class StringCheckPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return AppShareHelper.matches((String) obj);
    }
}
