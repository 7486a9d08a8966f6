package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The images of an article page, with their places on the page, the one shown and its caption. */
public class Images implements Serializable {
    private ArrayList images;
    private ArrayList rects;
    private int index;
    private String text;

    public ArrayList getImages() {
        return images;
    }

    public ArrayList getRects() {
        return rects;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public Images(ArrayList images, ArrayList rects, int index, String text) {
        this.images = images;
        this.rects = rects;
        this.index = index;
        this.text = text;
    }
}
