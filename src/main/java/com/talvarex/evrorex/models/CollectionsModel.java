/*
 * Wraps one raw, untyped ArrayList that stays null until setCollections runs and is stored and
 * returned by reference, not copied.
 */
package com.talvarex.evrorex.models;

import java.util.ArrayList;

public class CollectionsModel {

    private ArrayList collections;

    public CollectionsModel() {
    }

    public ArrayList getCollections() {
        return collections;
    }

    public void setCollections(ArrayList collections) {
        this.collections = collections;
    }
}
