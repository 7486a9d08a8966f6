/*
 * Reacts to a "campaignStart" broadcast by refreshing campaign plan data for the payment activity
 * it was built with. It then asks that activity to reload plan details one second later on its
 * main looper. When the activity's nudgeParams map is empty, billing is started first, and the
 * refresh runs inside its callback after the returned params are merged in. Otherwise the refresh
 * runs at once.
 */
package com.talvarex.evrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvarex.evrorex.compose.presentation.nudges.PlanPriceManager;
import com.talvarex.evrorex.utils.CampaignSkuUtils;

import java.util.Objects;

class CampaignStartReceiver extends BroadcastReceiver {
    final SubscriptionPaymentIndiaActivityNew activity;

    CampaignStartReceiver(SubscriptionPaymentIndiaActivityNew subscriptionPaymentIndiaActivityNew) {
        this.activity = subscriptionPaymentIndiaActivityNew;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals tolerates a null action, so intents with another action or no action at
        // all are ignored.
        if (Objects.equals(intent.getAction(), "campaignStart")) {
            // An empty map means no billing params have been collected yet, so they are fetched
            // before the plan refresh.
            if (activity.nudgeParams.isEmpty()) {
                PlanPriceManager.INSTANCE.startBilling(activity, params -> {
                    activity.nudgeParams.putAll(params);

                    CampaignSkuUtils.INSTANCE.fetchPlanDetails(context, true);
                    CampaignSkuUtils.INSTANCE.saveSkuValues(context);
                    activity.isCampaignUser = CampaignSkuUtils.INSTANCE.isCampaignActive(activity);

                    new Handler(activity.getMainLooper())
                            .postDelayed(new DelayedRefreshFromMap(this), 1000L);
                });
            } else {
                CampaignSkuUtils.INSTANCE.fetchPlanDetails(context, true);
                CampaignSkuUtils.INSTANCE.saveSkuValues(context);
                activity.isCampaignUser = CampaignSkuUtils.INSTANCE.isCampaignActive(activity);

                new Handler(activity.getMainLooper())
                        .postDelayed(new DelayedRefresh(this), 1000L);
            }

        }
    }
}
