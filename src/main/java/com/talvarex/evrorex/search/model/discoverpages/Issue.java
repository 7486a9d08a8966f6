/*
 * Gson model for the issue object inside a search hit, with fields for the magazine and issue ids,
 * a publish date, an image reference, a name and a title page. Each field is bound to the JSON key
 * named in its annotation, and the class holds no logic beyond plain getters and setters.
 */
package com.talvarex.evrorex.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Issue {

    @SerializedName("magId")
    @Expose
    private int magId;
    /**
     * The JSON keys mix styles ("iss_id" beside "magId"), so each field names its key in the
     * annotation instead of relying on the field name.
     */
    @SerializedName("iss_id")
    @Expose
    private int issId;
    /**
     * Held as a long so that numeric date values too large for an int still fit.
     */
    @SerializedName("iss_date")
    @Expose
    private long issDate;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("iss_name")
    @Expose
    private String issName;
    @SerializedName("issTlPg")
    @Expose
    private String issTlPg;

    public int getMagId() {
        return magId;
    }

    public void setMagId(int magId) {
        this.magId = magId;
    }

    public int getIssId() {
        return issId;
    }

    public void setIssId(int issId) {
        this.issId = issId;
    }

    public long getIssDate() {
        return issDate;
    }

    public void setIssDate(long issDate) {
        this.issDate = issDate;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIssName() {
        return issName;
    }

    public void setIssName(String issName) {
        this.issName = issName;
    }

    public String getIssTlPg() {
        return issTlPg;
    }

    public void setIssTlPg(String issTlPg) {
        this.issTlPg = issTlPg;
    }

}
