/*
 * Holds data for one magazine with Java Serializable support: setters store each value as given,
 * and every field starts null. toString renders most of the fields for logging. Java serialization
 * copies the whole object graph, so the list held in cat must itself be serializable for this
 * object to serialize.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class MagData implements Serializable {

    private String magName;
    private String Con;
    private String isGold;
    private String AgeRat;
    private String imgPath;
    /**
     * setCat keeps the caller's list reference; serializing a MagData whose cat holds a
     * non-serializable List implementation throws NotSerializableException.
     */
    private List<String> cat;
    private String objectID;
    private String slug;
    private String new_imgPath;
    private String issueId;
    private String issueName;
    private String hasMasterImg;

    public String getHasMasterImg() {
        return hasMasterImg;
    }

    public void setHasMasterImg(String hasMasterImg) {
        this.hasMasterImg = hasMasterImg;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getNew_imgPath() {
        return new_imgPath;
    }

    public void setNew_imgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }



    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getCon() {
        return Con;
    }

    public void setCon(String Con) {
        this.Con = Con;
    }

    public String getIsGold() {
        return isGold;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public String getAgeRat() {
        return AgeRat;
    }

    public void setAgeRat(String AgeRat) {
        this.AgeRat = AgeRat;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public List<String> getCat() {
        return cat;
    }

    public void setCat(List<String> cat) {
        this.cat = cat;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }


    /**
     * Builds a one-line text such as MagData{magName='Weekly', Con='x', ...}. A null field prints
     * as the word null inside the quotes, and cat does not appear in the text.
     */
    @Override
    public String toString() {
        return "MagData{" +
                "magName='" + magName + '\'' +
                ", Con='" + Con + '\'' +
                ", isGold='" + isGold + '\'' +
                ", AgeRat='" + AgeRat + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", objectID='" + objectID + '\'' +
                ", slug='" + slug + '\'' +
                ", new_imgPath='" + new_imgPath + '\'' +
                ", issueId='" + issueId + '\'' +
                ", hasMasterImg='" + hasMasterImg + '\'' +
                '}';
    }
}
