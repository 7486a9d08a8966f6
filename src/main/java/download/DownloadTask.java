/*
 * Carries everything needed to fetch and store one edition: source URL, local folders, bucket
 * name, page count, edition and magazine identity, notification id and download slot.
 * DownloadManager builds it and passes it to DownloadScheduler. Only the paused and bulk flags can
 * change after construction, through their setters. Page count is kept as a string because
 * DownloadManager converts the format's number before passing it in.
 */
package download;

import java.util.Arrays;

public class DownloadTask {
    private String url;
    private String fileRoot;
    private String fileSubRoot;
    private String bucketName;
    /**
     * Holds the constructor's zeroUrlPdf_Position argument; DownloadManager fills it with the
     * comma-joined edition, magazine, "1" and format type string.
     */
    private String zeroUrlPdfPosition;

    private String editionId;
    private String magazineId;
    private String magazineName;
    private String pageCount;
    /**
     * Set once in the constructor; DownloadManager always passes 6 here.
     */
    private int downloadSlot;

    private boolean specialIssue;

    private String editionTitle;

    /**
     * DownloadManager always passes 121, so tasks built there share one notification id.
     */
    private int notificationId;
    private boolean bulkDownload;
    private long[] downloadingIds;
    private boolean paused = false;

    private boolean active = false;

    /**
     * The argument order matters because most of these are plain strings that the compiler cannot
     * tell apart. Position 6 is zeroUrlPdf_Position, position 7 the edition id, position 11 the
     * magazine name and position 12 the magazine id. isBulkDownload comes before isSpecialIssue.
     */
    public DownloadTask(String url, String fileRoot, String fileSubRoot, String bucketName, String pageCount,
                          String zeroUrlPdf_Position, String editionId, boolean isBulkDownload, boolean isSpecialIssue,
                          String editionTitle, String magazineName, String magazineID, int notificationID, int downloadSlot) {
        this.url = url;
        this.fileRoot = fileRoot;
        this.fileSubRoot = fileSubRoot;
        this.bucketName = bucketName;
        this.pageCount = pageCount;
        this.zeroUrlPdfPosition = zeroUrlPdf_Position;
        this.editionId = editionId;
        this.bulkDownload = isBulkDownload;
        this.specialIssue = isSpecialIssue;
        this.editionTitle = editionTitle;
        this.magazineName = magazineName;
        this.magazineId = magazineID;
        this.notificationId = notificationID;
        this.downloadSlot = downloadSlot;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long[] getDownloadingIds() {
        return downloadingIds;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getEditionTitle() {
        return editionTitle;
    }

    public String getFileRoot() {
        return fileRoot;
    }

    public String getFileSubRoot() {
        return fileSubRoot;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getPageCount() {
        return pageCount;
    }

    public int getDownloadSlot() {
        return downloadSlot;
    }

    public String getUrl() {
        return url;
    }

    public String getZeroUrlPdfPosition() {
        return zeroUrlPdfPosition;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setBulkDownload(boolean bulkDownload) {
        this.bulkDownload = bulkDownload;
    }

    /**
     * Only stores the flag; anything that acts on a pause must read isPaused itself.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public String toString() {
        // The label reads CurrentDownload, and the output leaves out the paused flag and the
        // download slot.
        return "CurrentDownload{" +
                "url='" + url + '\'' +
                ", fileRoot='" + fileRoot + '\'' +
                ", fileSubRoot='" + fileSubRoot + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", pageCount='" + pageCount + '\'' +
                ", zeroUrlPdf_Position='" + zeroUrlPdfPosition + '\'' +
                ", editionId='" + editionId + '\'' +
                ", isBulkDownload=" + bulkDownload +
                ", isSpecialIssue=" + specialIssue +
                ", downloadingIDs=" + Arrays.toString(downloadingIds) +
                ", editionTitle='" + editionTitle + '\'' +
                ", magazineName='" + magazineName + '\'' +
                ", magazineID='" + magazineId + '\'' +
                ", notificationID=" + notificationId +
                '}';
    }
}
