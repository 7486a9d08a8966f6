/*
 * Describes one collection entry with four strings and three flags. name, code, belongsTo and
 * first can be changed through setters, while displayName, enabled and showArrow have only
 * getters. Those keep whatever deserialization gave them, or null and false on an instance made
 * with new.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class CollectionsData implements Serializable {
    private String name;
    private String code;
    private String displayName;
    private String belongsTo;
    private boolean enabled;
    private boolean first;
    private boolean showArrow;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBelongsTo() {
        return belongsTo;
    }

    public void setBelongsTo(String belongsTo) {
        this.belongsTo = belongsTo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFirst() {
        return first;
    }

    public void setisFirst(boolean first) {
        this.first = first;
    }

    public boolean isShowArrow() {
        return showArrow;
    }
}
