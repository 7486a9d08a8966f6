/*
 * Banner entry with seven string fields. bannerID has only a getter, imagePath and imagePath2 only
 * setters, and the rest both, so the first two image paths can be written but not read back
 * through this class.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class BannersNew implements Serializable {
    /**
     * With no setter, bannerID is filled only by reflection-based parsing; code using this class
     * cannot set it.
     */
    private String bannerID;
    private String bannerName;
    private String type;
    private String unit_id;
    private String imagePath;
    private String imagePath2;
    private String imagePath3;

    public String getBannerID() {
        return bannerID;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImagePath2(String imagePath2) {
        this.imagePath2 = imagePath2;
    }

    public String getImagePath3() {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3) {
        this.imagePath3 = imagePath3;
    }
}
