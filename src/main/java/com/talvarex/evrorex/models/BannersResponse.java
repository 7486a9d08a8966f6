/*
 * Gson binds the JSON key banners to a list of BannersNew; when the key is absent the list stays
 * null rather than empty.
 */
package com.talvarex.evrorex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannersResponse {
    @SerializedName("banners")
    @Expose
    private ArrayList<BannersNew> banners = null;
    public ArrayList<BannersNew> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<BannersNew> banners) {
        this.banners = banners;
    }
}
