/*
 * Pairs one DetailArticleModel with a raw list of related magazines. The setters store the given
 * objects without copying, so the caller's list is the one kept.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetails implements Serializable {
    private DetailArticleModel detailArticleModel;
    /**
     * A raw type, so its elements come back as Object and need a cast.
     */
    private ArrayList relatedMagazineList;

    public DetailArticleModel getDetailArticleModel() {
        return detailArticleModel;
    }

    public void setDetailArticleModel(DetailArticleModel detailArticleModel) {
        this.detailArticleModel = detailArticleModel;
    }

    public ArrayList getRelatedMagazineList() {
        return relatedMagazineList;
    }

    public void setRelatedMagazineList(ArrayList relatedMagazineList) {
        this.relatedMagazineList = relatedMagazineList;
    }
}
