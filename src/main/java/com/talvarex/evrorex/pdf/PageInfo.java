/*
 * Per-page state record holding a source url and title, a page number, height and rotation, and
 * downloaded, locked and loaded flags. Each getter returns its stored field and each setter
 * overwrites it, so no field depends on another and callers may set them in any order.
 */
package com.talvarex.evrorex.pdf;

/**
 * Mutable page record with only the default constructor. Flags start false, strings null, and
 * pageNumber, height and rotation 0 until set; the setters apply no checks.
 */
public class PageInfo
{
    /**
     * The three flags are independent; setting one never changes the others, so a page can be
     * downloaded and locked at once.
     */
    private boolean downloaded;
    private boolean locked;
    private boolean loaded;
    private String url;
    private String title;
    private int pageNumber;
    private int height;
    private int rotation;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getRotation() {
        return rotation;
    }

    public int getHeight() {
        return height;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
