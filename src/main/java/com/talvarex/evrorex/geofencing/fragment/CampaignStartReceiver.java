/*
 * Handles a local "campaignStart" broadcast for the SmartReadBannerFragment that creates and
 * registers it. When the fragment is attached and a campaign is active with a non-empty Android
 * banner CTA, it stores the first nudge campaign's banner image in "evrivo_banner", keeping the
 * earlier banner as "original_evrivo_banner" if none is kept yet. It then sets a click listener on
 * the host's banner. It then asks the host to reload the banner, whether or not a campaign was
 * applied. Its steps match the campaign branch of the host's onResume.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.SafeSupplierUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.Objects;

class CampaignStartReceiver extends BroadcastReceiver {
    /**
     * The fragment whose prefs, banner view, toast and loadBanner this receiver drives, reached
     * through its package-private members.
     */
    final SmartReadBannerFragment host;

    CampaignStartReceiver(SmartReadBannerFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Objects.equals lets a null action fall through quietly instead of throwing.
        if (Objects.equals(intent.getAction(), "campaignStart")) {
            // The broadcast can arrive after the fragment is detached, when requireContext would
            // throw, so nothing runs unless it is added and has a context.
            if (host.isAdded() && host.getContext() != null) {
// Only switch the banner while a campaign is active
                if (CampaignSkuUtils.INSTANCE.isCampaignActive(host.requireContext())) {
// Check campaign CTA before anything else
                    String campaignCta = SafeSupplierUtils.INSTANCE.getOrDefault(() -> Objects.requireNonNull(UtilsKt.getCampaignResponse()
                            .getNudgeCampaigns()
                            .get(0)
                            .getPlanDetails()
                            .getBannerCTA()
                            .getAndroid()), "");

                    // An empty CTA, the default handed to getOrDefault, leaves the prefs and the
                    // current click listener untouched, but loadBanner still runs below.
                    if (!campaignCta.isEmpty()) {
// Save the current banner as original only if none is saved yet
                        try {
                            // A blank saved original means no campaign has stored one yet; writing
                            // only then stops a later campaignStart from copying the campaign
                            // image over the real original.
                            String orignburl = UserPrefs.getInstance(host.getContext()).getStringWithDefault("original_evrivo_banner", "");
                            if (orignburl.isBlank()){
                                UserPrefs.getInstance(host.getContext()).putStringValue("original_evrivo_banner", UserPrefs.getInstance(host.getContext()).getStringPref("evrivo_banner"));
                            }
// Set the campaign banner
                            UserPrefs.getInstance(host.getContext())
                                    .putStringValue("evrivo_banner",UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getBannerImage());

                        } catch (Exception e) {
                            // A failure here, such as a campaign response with no first entry, is
                            // only printed; the click listener is still set and loadBanner still
                            // runs.
                            e.printStackTrace();
                        }

                        // The listener reads the CTA again on each click instead of using
                        // campaignCta, so it follows the campaign response as it is at click time.
                        host.bannerView.setOnClickListener(view -> {
                            // Without an active connection a toast is shown and no activity
                            // starts.
                            if(AppUtils.hasActiveTransport(host.requireContext())) {
                                String cta = SafeSupplierUtils.INSTANCE.getOrDefault(() -> Objects.requireNonNull(UtilsKt.getCampaignResponse()
                                        .getNudgeCampaigns()
                                        .get(0)
                                        .getPlanDetails()
                                        .getBannerCTA()
                                        .getAndroid()), "");

                                // A blank CTA at click time does nothing: no tracking event and no
                                // activity.
                                if (!cta.isBlank()) {
                                    EventTracker tracker = new EventTracker();
                                    tracker.trackBannerClick();

                                    // SharingActivity gets the CTA as its data URI, the
                                    // fromCampaign and fromhelp flags, and the plan details object
                                    // as planItem.
                                    Intent sharingIntent = new Intent(host.requireContext(), SharingActivity.class);
                                    sharingIntent.setData(Uri.parse(SafeSupplierUtils.INSTANCE.getOrDefault(() -> Objects.requireNonNull(UtilsKt.getCampaignResponse()
                                            .getNudgeCampaigns()
                                            .get(0)
                                            .getPlanDetails()
                                            .getBannerCTA()
                                            .getAndroid()), "")));
                                    sharingIntent.putExtra("fromCampaign", true);
                                    sharingIntent.putExtra("fromhelp", true);
                                    sharingIntent.putExtra("planItem", UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails());
                                    host.startActivity(sharingIntent);
                                }
                            } else {
                                host.showToast(host.getResources().getString(R.string.please_check_your_internet));
                            }
                        });
                    }
                }
// Always load the decided banner
                host.loadBanner();
            }
        }
    }
}
