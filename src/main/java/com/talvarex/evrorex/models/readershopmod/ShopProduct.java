/*
 * One product for a detected item: its title, content, image URL and buy URL, as read-only Strings
 * that stay null when not filled.
 */
package com.talvarex.evrorex.models.readershopmod;

import java.io.Serializable;

public class ShopProduct implements Serializable {
    private String title;
    private String content;
    private String imageUrl;
    private String buyUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBuyUrl() {
        return buyUrl;
    }
}
