package com.talvarex.evrorex;

import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.models.Format;
import com.talvarex.evrorex.task.GetIssueDetailsTask;
import com.talvarex.evrorex.utils.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reacts to a loaded issue by saving it on a separate thread and then routing it to a download or
 * a purchase check. If the first format's isSei value is "1", an edition already present, or one
 * the database holds for this magazine, goes straight to download. In the second case a device
 * record is saved first when saveRecord is set. Every other issue goes through
 * checkIssuePurchased, and a null issue only closes the progress display. IssueUpdateThread reads
 * the activity and forceRefresh fields.
 */
class IssueLoadCallback implements GetIssueDetailsTask.IssueDetailsListener {
    final IssueActivityNew activity;
    final String campaignSource;
    final boolean forceRefresh;
    final boolean saveRecord;
    final String skuCode;

    IssueLoadCallback(IssueActivityNew issueActivityNew, boolean forceRefresh, boolean saveRecord, String campaignSource, String skuCode) {
        this.forceRefresh = forceRefresh;
        this.activity = issueActivityNew;
        this.saveRecord = saveRecord;
        this.campaignSource = campaignSource;
        this.skuCode = skuCode;
    }

    @Override
    public void onIssueLoaded(CurrentIssue currentIssue) {
        if (currentIssue != null) {
            // The save runs alongside the branching below and is not waited for.
            new IssueUpdateThread(this, currentIssue).start();
            // String.valueOf lets a numeric 1 and the text "1" both match; the issue must carry at
            // least one format.
            if (String.valueOf(((Format) currentIssue.getFormats().get(0)).getIsSei()).equalsIgnoreCase("1")) {
                if (this.activity.database.isEditionPresent(currentIssue.getEditionId())) {
                    this.activity.closeFragmentProgress();
                    this.activity.enqueueIssueDownload(currentIssue, this.forceRefresh, currentIssue.getEditionId());
                } else if (this.activity.database.hasEdition(currentIssue.getMagazineId(), currentIssue.getEditionId())) {
                    this.activity.closeFragmentProgress();
                    if (this.saveRecord) {
                        try {
                            // The date uses the default locale's short month name, and the
                            // sequence is the current time in milliseconds as text.
                            String purchaseDate = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
                            String sequence = "" + System.currentTimeMillis();
                            this.activity.database.saveOnMyDevice(currentIssue.getMagazineId(), currentIssue.getEditionId(), "1", purchaseDate, currentIssue.getEditionName(), this.activity.magazineName, ((Format) currentIssue.getFormats().get(0)).getFormatType(), sequence, "", this.campaignSource, currentIssue.getNew_imgPath(), false);
                        } catch (Exception e) {
                            // A failed save is only reported, and the download is still queued.
                            ErrorReporter.logException(e);
                        }
                    }
                    this.activity.enqueueIssueDownload(currentIssue, this.forceRefresh, currentIssue.getEditionId());
                } else {
                    this.activity.checkIssuePurchased(currentIssue, this.forceRefresh, this.skuCode, this.campaignSource, this.saveRecord);
                }
            } else {
                this.activity.checkIssuePurchased(currentIssue, this.forceRefresh, this.skuCode, this.campaignSource, this.saveRecord);
            }
            return;
        }
        this.activity.closeFragmentProgress();
    }
}
