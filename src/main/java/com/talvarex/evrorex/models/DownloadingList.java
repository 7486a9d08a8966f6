package com.talvarex.evrorex.models;

/**
 * Fields are package-private, so code in com.talvarex.evrorex.models can set them without the setters.
 * With no equals or hashCode, two entries with the same ids stay distinct in a Set.
 */
public class DownloadingList {

    String magazineId="";
    String editionId="";
    String itemId="";
    String formatType="";
    String url="";

    public DownloadingList() {
    }

    public String getEditionId() {
        return editionId;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public String getUrl() {
        return url;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
