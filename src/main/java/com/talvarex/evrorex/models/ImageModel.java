/*
 * Describes one image by its source, caption text, original width and height, and whether it shows
 * full screen. The full constructor fills every field. The no-argument constructor sets src and
 * text to empty strings and leaves both sizes at 0 and isFullScreen false.
 */
package com.talvarex.evrorex.models;

public class ImageModel {

    private String src;
    private String text;
    private float ogwidth;
    private float ogheight;
    private boolean isFullScreen;

    public ImageModel(String src, String text,float ogwidth,float ogheight,boolean isFullScreen){
        this.src = src;
        this.ogwidth = ogwidth;
        this.ogheight = ogheight;
        this.isFullScreen = isFullScreen;
        this.text = text;
    }

    /**
     * The accessor names drop the g of ogheight and ogwidth, so getOheight and setOheight read and
     * write ogheight, and the width pair does the same for ogwidth.
     */
    public float getOheight() {
        return ogheight;
    }

    public float getOwidth() {
        return ogwidth;
    }

    public String getSrc() {
        return src;
    }

    public String getText() {
        return text;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setIsFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setOheight(float oheight) {
        this.ogheight = oheight;
    }

    public void setOwidth(float owidth) {
        this.ogwidth = owidth;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ImageModel() {
        src = "";
        text = "";
    }
}
