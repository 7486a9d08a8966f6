/*
 * Serializable holder of four strings, img, issueid, mid and magname, each null until set, with
 * plain getters and setters. Because it is Serializable, an instance can be passed whole through
 * Java serialization with every field kept.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class RelatedMagazine implements Serializable {
    private String img;
    private String issueid;
    private String mid;

    private String magname;

    public String getImg() {
        return img;
    }

    public String getIssueid() {
        return issueid;
    }

    public String getMagname() {
        return magname;
    }

    public String getMid() {
        return mid;
    }
    public void setImg(String img) {
        this.img = img;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }
    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
