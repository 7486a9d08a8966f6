/*
 * Tests a single element, cast to Issues, by passing it with the captured edition id to
 * IssueActivityNew.matchesEdition.
 */
package com.talvarex.evrorex;

import com.talvarex.evrorex.models.Issues;

import java.util.function.Predicate;

public final class IssueMatchPredicate implements Predicate {
    public final String editionId;

    public IssueMatchPredicate(String editionId) {
        this.editionId = editionId;
    }

    @Override
    public final boolean test(Object issue) {
        return IssueActivityNew.matchesEdition(this.editionId, (Issues) issue);
    }
}
