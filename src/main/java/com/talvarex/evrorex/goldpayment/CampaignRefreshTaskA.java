/*
 * A Runnable that asks the receiver's payment activity to refresh its SKU list once billing prices
 * have been loaded.
 */
package com.talvarex.evrorex.goldpayment;

class CampaignRefreshTaskA implements Runnable {
    final CampaignStartReceiver receiver;

    CampaignRefreshTaskA(CampaignStartReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.refreshSkuList();
    }
}
