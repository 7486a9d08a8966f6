/*
 * Mutable record of one searched magazine with an id, a name and an image. magImage can be written
 * but has no getter here, so only the id and name can be read back.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class SearchedHistory implements Serializable {
    private String magId;
    private String magName;
    private String magImage;

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setMagImage(String magImage) {
        this.magImage = magImage;
    }
}
