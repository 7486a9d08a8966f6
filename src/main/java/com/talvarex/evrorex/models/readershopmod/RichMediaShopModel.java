package com.talvarex.evrorex.models.readershopmod;

import java.io.Serializable;
import java.util.List;

/**
 * The shop products detected on an issue's pages: for each page (objectId is the page number) its
 * size and the boxes of the products found on it.
 */
public class RichMediaShopModel implements Serializable {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String id;
        private String objectId;
        private String creativeId;
        private int width;
        private int height;
        private List<DetectedItem> detectedItems;

        public String getId() {
            return id;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<DetectedItem> getDetectedItems() {
            return detectedItems;
        }
    }

    /** One product found on a page: its box [x, y, width, height], the tag colour and the products. */
    public static class DetectedItem implements Serializable {
        private List<Double> box;
        private String tagColor;
        private List<ShopProduct> products;

        public List<Double> getBox() {
            return box;
        }

        public String getTagColor() {
            return tagColor;
        }

        public List<ShopProduct> getProducts() {
            return products;
        }
    }
}
