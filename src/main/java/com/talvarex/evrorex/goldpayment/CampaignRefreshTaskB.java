package com.talvarex.evrorex.goldpayment;

/**
 * Refreshes the activity's SKU list when posted on the main looper.
 */
class CampaignRefreshTaskB implements Runnable {
    final CampaignStartReceiver receiver;

    CampaignRefreshTaskB(CampaignStartReceiver f1) {
        this.receiver = f1;
    }

    @Override
    public void run() {
        this.receiver.activity.refreshSkuList();
    }
}
