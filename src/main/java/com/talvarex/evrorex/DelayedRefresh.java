/*
 * Runnable that CampaignStartReceiver posts when nudge params already existed; when run, it
 * reloads plan details on the receiver's activity.
 */
package com.talvarex.evrorex;

class DelayedRefresh implements Runnable {
    final CampaignStartReceiver receiver;

    DelayedRefresh(CampaignStartReceiver campaignStartReceiver) {
        this.receiver = campaignStartReceiver;
    }

    @Override
    public void run() {
        receiver.activity.loadPlanDetails();
    }
}
