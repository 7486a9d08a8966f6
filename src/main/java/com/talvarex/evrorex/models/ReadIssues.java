/*
 * Holds four strings for a read item, namely edition id, magazine id, item id and read percentage,
 * each starting empty, with a toString that prints all four.
 */
package com.talvarex.evrorex.models;

public class ReadIssues {
    private String editionID = "";
    private String magazineID = "";
    private String itemID = "";
    /**
     * Starts as "" rather than "0". Nothing here parses it, so an unset value reaches callers as
     * an empty string.
     */
    private String readPercentage = "";

    public String getEditionID() {
        return editionID;
    }

    public String getItemID() {
        return itemID;
    }

    public String getMagazineID() {
        return magazineID;
    }

    public String getReadPercentage() {
        return readPercentage;
    }

    public void setEditionID(String editionID) {
        this.editionID = editionID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setMagazineID(String magazineID) {
        this.magazineID = magazineID;
    }

    public void setReadPercentage(String readPercentage) {
        this.readPercentage = readPercentage;
    }

    /**
     * Produces ReadIssues{editionID='…', magazineID='…', itemID='…', readPercentage='…'}, with
     * each value in single quotes.
     */
    @Override
    public String toString() {
        return "ReadIssues{" +
                "editionID='" + editionID + '\'' +
                ", magazineID='" + magazineID + '\'' +
                ", itemID='" + itemID + '\'' +
                ", readPercentage='" + readPercentage + '\'' +
                '}';
    }
}
