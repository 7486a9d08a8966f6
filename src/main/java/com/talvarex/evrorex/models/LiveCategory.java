/*
 * Holds category_id and name strings, read-only, with getCategory_id keeping the field's
 * underscore spelling.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class LiveCategory implements Serializable {
    private String category_id;
    private String name;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
