/*
 * Serializable entry in an issue's page list, holding either a PDF page or an ad. PdfPageAdapter
 * treats an empty devicePath as an ad and otherwise parses it as an int page number; for ads it
 * reads url, adPageNo, type, campaignId and interactive. Serialization succeeds only if the
 * Interactive value, when non-null, is itself serializable.
 */
package com.talvarex.evrorex.pdf;

import com.talvarex.evrorex.models.Interactive;

import java.io.Serializable;

public class PdfItem implements Serializable
{
    private String title;
    private String type;
    private String devicePath;
    /**
     * isDirectDownload is fixed at construction: it has a getter but no setter.
     */
    private boolean isDirectDownload;
    private Interactive interactive;
    private boolean isVideoAvailable;
    private String thumbNailURL = "";
    private String filePosition = "";
    private String url = "";
    private String adPageNo = "";
    private String campaignId = "";
    private boolean isEasyRead = false;

    /**
     * Values for type; PdfPageAdapter compares type against the same literals "adpdf", "zip",
     * "url", "html" and "script", so renaming a constant here does not change what it matches.
     */
    public static final String PDF = "pdf";
    public static final String ZIP = "zip";
    public static final String URL = "url";
    public static final String HTML = "html";
    public static final String SCRIPT = "script";
    public static final String ADPDF = "adpdf";

    /**
     * filePath is stored as url and fileSource as filePosition, so the "" initializers above are
     * always replaced by the arguments, null included; isEasyRead stays false until setEasyRead is
     * called.
     */
    public PdfItem(String title, String type, String devicePath, String filePath, String thumbNailURL, String fileSource, String adPageNo, boolean isDirectDownload, Interactive interactive, String campaignId, boolean isVideoAvailable)
    {
        this.title = title;
        this.type = type;
        this.devicePath = devicePath;
        this.isDirectDownload = isDirectDownload;
        this.interactive = interactive;
        this.isVideoAvailable = isVideoAvailable;
        setFilePosition(fileSource);
        setThumbNailURL(thumbNailURL);
        setUrl(filePath);
        setAdPageNo(adPageNo);
        setCampaignId(campaignId);
    }

    public String getAdPageNo() {
        return adPageNo;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setAdPageNo(String adPageNo) {
        this.adPageNo = adPageNo;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public boolean isVideoAvailable() {
        return isVideoAvailable;
    }

    public void setVideoAvailable(boolean videoAvailable) {
        isVideoAvailable = videoAvailable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbNailURL() {
        return thumbNailURL;
    }

    public void setThumbNailURL(String thumbNailURL) {
        this.thumbNailURL = thumbNailURL;
    }

    public String getFilePosition() {
        return filePosition;
    }

    public void setFilePosition(String filePosition) {
        this.filePosition = filePosition;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public boolean isDirectDownload() {
        return isDirectDownload;
    }

    public void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * interactive has no setter, so only the constructor sets it.
     */
    public Interactive getInteractive() {
        return interactive;
    }

    public boolean isEasyRead() {
        return isEasyRead;
    }

    public void setEasyRead(boolean easyRead) {
        isEasyRead = easyRead;
    }
}
