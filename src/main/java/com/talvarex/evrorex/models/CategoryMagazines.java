/*
 * Read-only record of cid, mid and cat_desc strings; nothing in the class assigns them, so an
 * instance made with new returns null from each getter.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class CategoryMagazines implements Serializable {
    private String cid;
    private String mid;
    private String cat_desc;

    public String getCid() {
        return cid;
    }

    public String getMid() {
        return mid;
    }

    public String getCat_desc() {
        return cat_desc;
    }
}
