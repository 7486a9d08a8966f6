/*
 * Holds one downloaded item's details as strings with empty-string defaults, plus a selection
 * flag, and orders items so the most recently read comes first. compareTo runs the stored
 * lastReadMilliSec of both items through readMillis and compares the other item's value against
 * this one's, so sorting a list puts the newest read at index 0. No field is parsed or checked
 * when it is set; parsing happens only while two items are being compared, so a bad value shows up
 * only when a list is sorted.
 */
package com.talvarex.evrorex.models;

public class OnMyDevice implements Comparable{
    /**
     * Starts at "0" rather than empty, unlike the other text fields.
     */
    private String downloadPercentage = "0";
    private String formatType = "";
    private String lastreadissue = "";
    private String issueName = "";
    private String en = "";
    private String eid = "";
    private String mid = "";
    private String authour = "";
    private String setMn = "";
    /**
     * Kept as text; compareTo needs it to be empty or a decimal long, since anything else makes
     * Long.parseLong throw NumberFormatException in the middle of a sort.
     */
    private String lastReadMilliSec= "";
    private String downloadType = "";
    private String highResolutionImage = "";
    private String issueImage = "";
    private String editionPublishedDate = "";
    private boolean isSelected = false;
    /**
     * Compares the other item's time with this one's, which reverses the natural order. Example:
     * this holds "100" and another holds "200", so 200000 is compared with 100000, the result is
     * positive and this item sorts after the newer one. An argument that is not an OnMyDevice
     * compares as equal (0).
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof OnMyDevice) {
            return Long.valueOf(readMillis(((OnMyDevice) another).getLastReadMilliSec())*1000L).compareTo(Long.valueOf(readMillis(lastReadMilliSec)*1000L));
        }
        return 0;
    }

    /**
     * An empty string counts as 0, so items never read sort last; the value must not be null,
     * because isEmpty is called on it first.
     */
    private static long readMillis(String value) {
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public String getAuthour() {
        return authour;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }
    public String getDownloadType() {
        return downloadType;
    }
    public String getEditionPublishedDate() {
        return editionPublishedDate;
    }
    public String getEid() {
        return eid;
    }

    public String getEn() {
        return en;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getHighResolutionImage() {
        return highResolutionImage;
    }

    public String getIssueImage() {
        return issueImage;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getLastReadMilliSec() {
        return lastReadMilliSec;
    }

    public String getLastreadissue() {
        return lastreadissue;
    }

    public String getMid() {
        return mid;
    }

    /**
     * getMn and setMn read and write the field named setMn.
     */
    public String getMn() {
        return setMn;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setAuthour(String authour) {
        this.authour = authour;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }
    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }
    public void setEditionPublishedDate(String editionPublishedDate) {
        this.editionPublishedDate = editionPublishedDate;
    }
    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setHighResolutionImage(String highResolutionImage) {
        this.highResolutionImage = highResolutionImage;
    }

    public void setIssueImage(String issueImage) {
        this.issueImage = issueImage;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setLastReadMilliSec(String lastReadMilliSec) {
        this.lastReadMilliSec = lastReadMilliSec;
    }

    public void setLastreadissue(String lastreadissue) {
        this.lastreadissue = lastreadissue;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMn(String Mn) {
        this.setMn = Mn;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Sets nine fields, storing the Mn argument in setMn; issueName, downloadType, both image
     * fields, editionPublishedDate and isSelected keep their defaults of empty strings and false.
     */
    public OnMyDevice(String downloadPercentage, String formatType, String lastreadissue, String en, String eid, String mid, String Mn, String lastReadMilliSec, String authour) {

        this.downloadPercentage = downloadPercentage;
        this.formatType = formatType;
        this.lastreadissue = lastreadissue;
        this.en = en;
        this.eid = eid;
        this.mid = mid;
        this.setMn = Mn;
        this.lastReadMilliSec = lastReadMilliSec;
        this.authour = authour;
    }

    public OnMyDevice(){

    }
}
