package com.talvarex.evrorex.adapters;

import com.talvarex.evrorex.models.MyInterest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The interest rows of the magazines tab, kept in memory per store so that a tab reopened within
 * the cache lifetime skips the network. The caller decides when the cache has expired.
 */
public class InterestStorage {
    // The sources of MagazineInterestFragment: the home tab and a category screen.
    public static final String SOURCE_HOME = "home";
    public static final String SOURCE_CATEGORY = "category";

    private static final HashMap<Integer, ArrayList<MyInterest>> interestsByStore = new HashMap<>();

    /** A copy of the store's saved rows, empty when none are saved. */
    public static synchronized ArrayList<MyInterest> loadInterests(int storeId) {
        ArrayList<MyInterest> interests = interestsByStore.get(storeId);
        return interests == null ? new ArrayList<MyInterest>() : new ArrayList<>(interests);
    }

    public static synchronized void saveInterests(ArrayList<MyInterest> interests, int storeId) {
        interestsByStore.put(storeId, new ArrayList<>(interests));
    }
}
