/*
 * Handles the "campaignStart" broadcast for GoldPaymentActivityNew. It reloads the plan details,
 * saves the SKU values and recomputes the activity's campaignActive flag. It then schedules a SKU
 * list refresh one second later on the main looper. When the activity has no campaign prices yet,
 * billing is started first and all of these steps run in its callback after the map is filled.
 * Other actions are ignored.
 */
package com.talvarex.evrorex.goldpayment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager;
import com.talvarex.evrorex.utils.CampaignSkuUtils;

import java.util.Objects;

class CampaignStartReceiver extends BroadcastReceiver {
    final GoldPaymentActivityNew activity;

    CampaignStartReceiver(GoldPaymentActivityNew activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(final Context context, Intent intent) {
        // Objects.equals treats a null action as a non-match instead of throwing.
        if (Objects.equals(intent.getAction(), "campaignStart")) {
            if (activity.campaignPrices.isEmpty()) {
                // The returned prices are merged into the activity's map, which becomes non-empty,
                // so the next broadcast takes the direct path below.
                PlanPriceManager.INSTANCE.startBilling(activity, skuDetailsList -> {
                    activity.campaignPrices.putAll(skuDetailsList);
                    CampaignSkuUtils.INSTANCE.fetchPlanDetails(context, true);
                    CampaignSkuUtils.INSTANCE.saveSkuValues(context);
                    activity.campaignActive = CampaignSkuUtils.INSTANCE.isCampaignActive(activity);
                    new Handler(activity.getMainLooper()).postDelayed(new CampaignRefreshTaskA(this), 1000L);
                });
                // Returning here keeps the steps below from running before the prices arrive; the
                // callback repeats them.
                return;
            }
            CampaignSkuUtils.INSTANCE.fetchPlanDetails(context, true);
            CampaignSkuUtils.INSTANCE.saveSkuValues(context);
            activity.campaignActive = CampaignSkuUtils.INSTANCE.isCampaignActive(activity);
            // The refresh runs on the main thread after a 1000 ms delay, following the recomputed
            // campaignActive flag.
            new Handler(activity.getMainLooper()).postDelayed(new CampaignRefreshTaskB(this), 1000L);
        }
    }
}
