/*
 * Records per-edition download and read progress as three strings that start empty rather than
 * null. Integer.parseInt on an unset percentage therefore throws NumberFormatException for "".
 */
package com.talvarex.evrorex.models;

public class DownloadAndReadPercentage {
    private String editionId="";
    private String downloadPercentage="";
    private String readPercentage="";

    public DownloadAndReadPercentage() {
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getReadPercentage() {
        return readPercentage;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public void setReadPercentage(String readPercentage) {
        this.readPercentage = readPercentage;
    }

    @Override
    public String toString() {
        // With only the id set, this prints editionId='42', downloadPercentage='',
        // readPercentage=''.
        return "DownloadAndReadPercentage{" +
                "editionId='" + editionId + '\'' +
                ", downloadPercentage='" + downloadPercentage + '\'' +
                ", readPercentage='" + readPercentage + '\'' +
                '}';
    }
}
