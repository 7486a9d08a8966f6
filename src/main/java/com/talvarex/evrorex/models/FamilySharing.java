/*
 * Read-only holder of type and is_parent strings, a childs string array and an untyped kids list.
 * getChilds and getKids return the stored array and list themselves, so a caller that modifies
 * them changes this object.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class FamilySharing implements Serializable {
    private String type;
    private String is_parent;
    private String[] childs;
    private List<Object> kids;

    public String getType() {
        return type;
    }

    public String getIs_parent() {
        return is_parent;
    }

    public String[] getChilds() {
        return childs;
    }

    public List<Object> getKids() {
        return kids;
    }
}
