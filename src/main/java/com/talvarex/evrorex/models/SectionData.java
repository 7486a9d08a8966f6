/*
 * Holds one image path, which getUrl and setUrl read and write.
 */
package com.talvarex.evrorex.models;

public class SectionData {
    private String imagePath;

    public String getUrl() {
        return imagePath;
    }

    public void setUrl(String url) {
        this.imagePath = url;
    }
}
