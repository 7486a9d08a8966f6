/*
 * Holds five string values that identify a library download entry, including a time value that is
 * stored as text. All fields start as "", and no setter checks or converts its input.
 */
package com.talvarex.evrorex.models;

public class LibraryDownload {

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getCurrentMilliTime() {
        return currentMilliTime;
    }

    public void setCurrentMilliTime(String currentMilliTime) {
        this.currentMilliTime = currentMilliTime;
    }

    /**
     * The fields have package access, so classes in this package can read or change them directly
     * without going through the setters.
     */
    String itemId="";
    String magazineId="";
    String editionId="";
    String formatType="";
    String currentMilliTime="";
}
