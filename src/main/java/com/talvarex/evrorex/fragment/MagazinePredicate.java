/*
 * Its test casts each element to Magazines, so every element it tests must be a Magazines
 * instance, or a ClassCastException follows.
 */
package com.talvarex.evrorex.fragment;

import com.talvarex.evrorex.models.Magazines;

import java.util.function.Predicate;

/**
 * Adapts MagazineDetailFragment.isCurrentMagazine to a Predicate over Magazines for the held
 * fragment.
 */
public final class MagazinePredicate implements Predicate {
    public final MagazineDetailFragment fragment;

    public MagazinePredicate(MagazineDetailFragment magazineDetailFragment) {
        this.fragment = magazineDetailFragment;
    }

    @Override
    public final boolean test(Object obj) {
        return MagazineDetailFragment.isCurrentMagazine(this.fragment, (Magazines) obj);
    }
}
