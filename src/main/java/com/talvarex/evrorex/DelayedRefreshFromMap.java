/*
 * Runnable that CampaignStartReceiver posts after billing params were merged into the activity's
 * map; when run, it reloads plan details on the receiver's activity.
 */
package com.talvarex.evrorex;

class DelayedRefreshFromMap implements Runnable {
    final CampaignStartReceiver receiver;

    DelayedRefreshFromMap(CampaignStartReceiver campaignStartReceiver) {
        this.receiver = campaignStartReceiver;
    }

    @Override
    public void run() {
        receiver.activity.loadPlanDetails();
    }
}
