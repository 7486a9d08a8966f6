/*
 * Refreshes the SKU list on the receiver's activity, posted when the campaign prices were already
 * present.
 */
package com.talvarex.evrorex.goldpayment;

class CampaignRefreshTaskB implements Runnable {
    final CampaignStartReceiver receiver;

    CampaignRefreshTaskB(CampaignStartReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.activity.refreshSkuList();
    }
}
