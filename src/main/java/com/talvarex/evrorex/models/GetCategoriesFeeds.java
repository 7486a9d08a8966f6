/*
 * Read-only id and name strings plus sub, an untyped List<Object> returned as stored, so callers
 * must cast each element themselves.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetCategoriesFeeds implements Serializable {
    private String id;
    private String name;
    private List<Object> sub;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Object> getSub() {
        return sub;
    }
}
