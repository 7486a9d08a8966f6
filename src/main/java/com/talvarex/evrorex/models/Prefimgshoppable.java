/*
 * Holds nine strings, among them coordinate text, a tag colour, a width, a height and two URLs,
 * with a toString that lists all of them. It implements Serializable, so an instance can be
 * written whole by Java serialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Prefimgshoppable implements Serializable {
    /**
     * Every field defaults to null. None is parsed here, so width, height and coord stay as
     * whatever text the caller set.
     */
    private String mg_id;

    private String coord;

    private String tagColor;

    private String image_url;

    private String width;

    private String buy_url;

    private String title;

    private String content;

    private String height;

    public String getBuy_url() {
        return buy_url;
    }

    public String getContent() {
        return content;
    }

    public String getCoord() {
        return coord;
    }

    public String getHeight() {
        return height;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getMg_id() {
        return mg_id;
    }

    public String getTagColor() {
        return tagColor;
    }

    public String getTitle() {
        return title;
    }

    public String getWidth() {
        return width;
    }

    public void setBuy_url(String buy_url) {
        this.buy_url = buy_url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoord(String coord) {
        this.coord = coord;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setMg_id(String mg_id) {
        this.mg_id = mg_id;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Prints each field as name = value inside "ClassPojo [...]"; a field that was never set
     * prints as null.
     */
    @Override
    public String toString() {
        return "ClassPojo [mg_id = " + mg_id + ", coord = " + coord + ", tagColor = " + tagColor + ", image_url = " + image_url + ", width = " + width + ", buy_url = " + buy_url + ", title = " + title + ", content = " + content + ", height = " + height + "]";
    }
}
