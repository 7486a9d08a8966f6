/*
 * Saves one fetched issue through DownloadManager's database on its own thread, keyed by the
 * manager's magazineKey and the issue's special-issue flag. It reads those package-private fields
 * directly, so it runs at the same time as the purchase check and download flow.
 */
package download;

import com.talvarex.evrorex.models.CurrentIssue;

class IssueSaveThread extends Thread {
    final DownloadManager downloadManager;
    final CurrentIssue currentIssue;

    IssueSaveThread(DownloadManager downloadManager, CurrentIssue currentIssue) {
        this.downloadManager = downloadManager;
        this.currentIssue = currentIssue;
    }

    @Override
    public void run() {
        downloadManager.database.saveIssue(downloadManager.magazineKey, currentIssue.getIsSpecialIssue(), currentIssue);
    }
}
