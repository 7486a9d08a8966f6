/*
 * Saves the loaded issue under the activity's magazine id on its own thread, passing "1" when the
 * callback's forceRefresh is set and "0" otherwise.
 */
package com.talvarex.evrorex;

import com.talvarex.evrorex.models.CurrentIssue;

class IssueUpdateThread extends Thread {
    final CurrentIssue issue;
    final IssueLoadCallback loadCallback;

    IssueUpdateThread(IssueLoadCallback callback, CurrentIssue currentIssue) {
        this.loadCallback = callback;
        this.issue = currentIssue;
    }

    @Override
    public void run() {
        if (this.loadCallback.forceRefresh) {
            this.loadCallback.activity.database.saveIssue(this.loadCallback.activity.magazineId, "1", this.issue);
        } else {
            this.loadCallback.activity.database.saveIssue(this.loadCallback.activity.magazineId, "0", this.issue);
        }
    }
}
