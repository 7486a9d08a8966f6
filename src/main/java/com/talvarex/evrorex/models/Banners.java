/*
 * Banner entry with five string fields read through getters only. With no setters, values come
 * from reflection-based filling and absent ones stay null.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Banners implements Serializable {
    private String ban_id;
    private String name;
    private String image;
    private String type;
    private String unit_id;

    public String getBan_id() {
        return ban_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getUnit_id() {
        return unit_id;
    }
}
