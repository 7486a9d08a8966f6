/*
 * Read-only item holding title, img, link and magz strings; with no setters, values arrive only by
 * reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class ShopEvrorexModel implements Serializable {
    private String title;
    private String img;
    private String link;
    private String magz;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }

    public String getMagz() {
        return magz;
    }
}
