/*
 * Read-only description of a format with eight string fields and no setters, so values come only
 * from deserialization or reflection. Getter names are camel case throughout. getIsRhtLft is the
 * one getter whose field name differs in style, since it reads the snake-case field is_rht_lft.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Format implements Serializable {
    private String path;
    private String isSei;
    private String issthree;
    private String numberPages;
    private String bucketname;
    private String formatType;
    private String preview;
    private String is_rht_lft;

    public String getPath() {
        return path;
    }

    public String getIsSei() {
        return isSei;
    }

    public String getIssthree() {
        return issthree;
    }

    public String getNumberPages() {
        return numberPages;
    }

    public String getBucketname() {
        return bucketname;
    }

    public String getPreview() {
        return preview;
    }

    public String getIsRhtLft() {
        return is_rht_lft;
    }

    public String getFormatType() {
        return formatType;
    }
}
