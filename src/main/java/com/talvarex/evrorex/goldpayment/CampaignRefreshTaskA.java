package com.talvarex.evrorex.goldpayment;

/**
 * Refreshes the activity's SKU list when posted on the main looper.
 */
class CampaignRefreshTaskA implements Runnable {
    final CampaignStartReceiver receiver;

    CampaignRefreshTaskA(CampaignStartReceiver f1) {
        receiver = f1;
    }

    @Override
    public void run() {
        receiver.activity.refreshSkuList();
    }
}
