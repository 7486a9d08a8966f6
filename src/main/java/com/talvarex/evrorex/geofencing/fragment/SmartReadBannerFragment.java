/*
 * Drives one banner image view from prefs: onResume and a "campaignStart" broadcast may store a
 * campaign image, an "offerExpiry" broadcast restores the saved one, and loadBanner shows what
 * "evrivo_banner" holds. When loadBanner's condition fails it instead runs a GeoFenceTask for the
 * stored coordinates. From the result it writes the place's details into prefs, raises a
 * notification through notifyGeofenceEvent and may start reading through the host's listener. Both
 * receivers are registered with LocalBroadcastManager in onCreateView and unregistered in
 * onDestroyView, so broadcasts are handled only while the view exists. The referrer field is set
 * by loadBanner and read by notifyGeofenceEvent, which the geofence callback calls after that
 * field is set.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.geofencing.mylocation.GeoModel;
import com.talvarex.evrorex.task.GeoFenceTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.SafeSupplierUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Objects;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows the EvriVo banner. Its image URL lives in the "evrivo_banner" pref. A campaign swaps
 * in its own image and keeps the earlier one in "original_evrivo_banner", which an
 * "offerExpiry" broadcast puts back.
 */
public class SmartReadBannerFragment extends Fragment implements SyncTask.SyncCompletedListener {
    /**
     * Package-private so CampaignStartReceiver can set its click listener; null until onCreateView
     * runs.
     */
    ImageView bannerView;
    /**
     * Stays null when the host context doesn't implement StartReadingListener, and then the
     * geofence path never starts reading.
     */
    private GeofenceDialogFragment.StartReadingListener readingCallback;
    /**
     * Stays null when the host doesn't implement EvriVoListener, and then notifyGeofenceEvent
     * skips the onArrivalNotify call.
     */
    private EvriVoFragment.EvriVoListener geofenceCallback;
    /**
     * Created and registered in onCreateView, unregistered and set to null in onDestroyView.
     */
    private BroadcastReceiver offerExpiryReceiver;
    /**
     * Created and registered in onCreateView together with offerExpiryReceiver, and unregistered
     * with it in onDestroyView.
     */
    private BroadcastReceiver campaignStartReceiver;
    private ActivityResultLauncher activityLauncher;
    /**
     * Refreshed from the "referral" prefs at each loadBanner and again in the geofence callback;
     * notifyGeofenceEvent reads it.
     */
    private String referrer;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting only after instanceof keeps a host that lacks either interface from failing; the
        // matching callback just stays null.
        if (context instanceof GeofenceDialogFragment.StartReadingListener) {
            readingCallback = (GeofenceDialogFragment.StartReadingListener) context;
        }
        if (context instanceof EvriVoFragment.EvriVoListener) {
            geofenceCallback = (EvriVoFragment.EvriVoListener) context;
        }
    }
    /**
     * Runs again each time the view is recreated, so receivers are built and registered anew here
     * and released in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smartread_banner, container, false);
        bannerView = v.findViewById(R.id.img_smart_read_zone_banner);
        // Visibility is decided once, when the view is created; a later change in connection
        // doesn't show or hide the banner.
        if(!AppUtils.hasActiveTransport(getActivity())){
            bannerView.setVisibility(View.GONE);
        }else{
            bannerView.setVisibility(View.VISIBLE);
        }
        // registerForActivityResult has to be called before the fragment reaches STARTED, which
        // onCreateView satisfies.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        result.getData();
                    }
                }
        );
// create receivers
        offerExpiryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Restores the saved original banner; a blank original leaves "evrivo_banner" as
                // it is, but the banner is reloaded in either case.
                if (Objects.equals(intent.getAction(), "offerExpiry")) {
                    // Guards against a broadcast delivered after detach, when getContext is null
                    // and loadBanner would do nothing useful.
                    if (isAdded() && getContext() != null) {
                        String originalImage = UserPrefs.getInstance(getContext()).getStringWithDefault("original_evrivo_banner", "");
                        if(!originalImage.isBlank()) {
                            UserPrefs.getInstance(getContext()).putStringValue("evrivo_banner", originalImage);
                        }
                        loadBanner();
                    }
                }
            }
        };
        // This receiver holds a reference to the fragment to reach bannerView, showToast and
        // loadBanner.
        campaignStartReceiver = new CampaignStartReceiver(this);
// register receivers
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(campaignStartReceiver, new IntentFilter("campaignStart"));
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(offerExpiryReceiver, new IntentFilter("offerExpiry"));
        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only offerExpiryReceiver is checked, since both receivers are created together in
        // onCreateView.
        if (offerExpiryReceiver != null) {
            try {
                // requireContext throws if the fragment is no longer attached; the catch only
                // prints that, so view teardown still completes.
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(offerExpiryReceiver);
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(campaignStartReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // With the field null, a repeated onDestroyView skips the unregister block.
            offerExpiryReceiver = null;
        }
    }
    /**
     * Runs on every resume, so the campaign banner is reapplied and reloaded each time the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("CampaignDebug", "onResume() called");
// Always check if we have an active campaign
        if (CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext())) {
// Check campaign CTA before anything else
            String campaignCta = SafeSupplierUtils.INSTANCE.getOrDefault(() -> Objects.requireNonNull(UtilsKt.getCampaignResponse()
                    .getNudgeCampaigns()
                    .get(0)
                    .getPlanDetails()
                    .getBannerCTA()
                    .getAndroid()), "");
            // Same rule as CampaignStartReceiver: an empty CTA changes nothing, and loadBanner
            // then shows whatever banner is stored.
            if (!campaignCta.isEmpty()) {
                Log.d("CampaignDebug", "Valid campaign CTA found, proceeding with banner setup");
// Save the current banner as original only if none is saved yet
                try {
                    // The original is saved only once. After the first save "evrivo_banner"
                    // already holds the campaign image. Saving again on a later onResume would
                    // overwrite the real original with it.
                    String orignburl = UserPrefs.getInstance(getContext()).getStringWithDefault("original_evrivo_banner", "");
                    if (orignburl.isBlank()){Log.d("CampaignDebug", "Original EvriVo banner image is blank, saving current one as original");
                        UserPrefs.getInstance(getContext()).putStringValue("original_evrivo_banner", UserPrefs.getInstance(getContext()).getStringPref("evrivo_banner"));
                    }
// Set the campaign banner
                    String bannerImageUrl = UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails().getBannerImage();
                    Log.d("CampaignDebug", "Setting EvriVo banner image: " + bannerImageUrl);
                    UserPrefs.getInstance(getContext()).putStringValue("evrivo_banner", bannerImageUrl);
                } catch (Exception e) {
                    Log.e("CampaignDebug", "Error while setting banner image", e);
                    e.printStackTrace();
                }
                // Set on each resume while the CTA is non-empty, replacing any listener
                // CampaignStartReceiver set earlier.
                bannerView.setOnClickListener(view -> {
                    if(AppUtils.hasActiveTransport(requireContext())) {
                        // The CTA is read again at click time, so if it has become blank the click
                        // only logs a warning.
                        String cta = SafeSupplierUtils.INSTANCE.getOrDefault(() -> Objects.requireNonNull(UtilsKt.getCampaignResponse()
                                .getNudgeCampaigns()
                                .get(0)
                                .getPlanDetails()
                                .getBannerCTA()
                                .getAndroid()), "");
                        if (!cta.isBlank()) {
                            EventTracker tracker = new EventTracker();
                            tracker.trackBannerClick();
                            // Same extras as the click path in CampaignStartReceiver: the CTA as
                            // data URI, both flags, and the plan details as planItem.
                            Intent intent = new Intent(requireContext(), SharingActivity.class);
                            intent.setData(Uri.parse(SafeSupplierUtils.INSTANCE.getOrDefault(() -> Objects.requireNonNull(UtilsKt.getCampaignResponse()
                                    .getNudgeCampaigns()
                                    .get(0)
                                    .getPlanDetails()
                                    .getBannerCTA()
                                    .getAndroid()), "")));
                            intent.putExtra("fromCampaign", true);
                            intent.putExtra("fromhelp", true);
                            intent.putExtra("planItem", UtilsKt.getCampaignResponse().getNudgeCampaigns().get(0).getPlanDetails());
                            startActivity(intent);
                        } else {
                            Log.w("CampaignDebug", "CTA URL is blank, click ignored");
                        }
                    } else {
                        Log.w("CampaignDebug", "No internet connection");
                        showToast(getResources().getString(R.string.please_check_your_internet));
                    }
                });
            } else {
                Log.d("CampaignDebug", "No valid campaign CTA found, skipping banner setup");
            }
        } else {
            Log.d("CampaignDebug", "No valid campaign CTA found, skipping banner setup");
        }
// Always load the decided banner at the end
        loadBanner();
    }
    /**
     * Reads the banner URL, stored coordinates and referrer, then either shows the URL with Glide
     * or looks up the place at the stored coordinates.
     */
    void loadBanner() {
        // Called from receivers, onResume and async paths, so it does nothing once the fragment is
        // detached.
        if(isAdded() && getContext() != null) {
            Context context = getContext();
            String banner_image = UserPrefs.getInstance(context).getStringWithDefault("evrivo_banner", "");
            String lat = UserPrefs.getInstance(context).getStringPref("evrivo_lat");
            String lng = UserPrefs.getInstance(context).getStringPref("evrivo_long");
            SharedPreferences preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            referrer = preferences.getString("referrer", "");
            // Any one true clause picks Glide, so the lookup runs only when the banner is empty,
            // the referrer holds both "splogin" and "tcs", and lat and lng are non-empty. For
            // example, banner "" with referrer "a_splogin_tcs" and stored coordinates takes the
            // else branch; the same with any banner URL loads that URL.
            if (!banner_image.isEmpty() || !referrer.contains("splogin") || !referrer.contains("tcs") || lat.isEmpty() || lng.isEmpty()) {
                RequestOptions requestOptions =
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.color.place_holder_grey);

                // DiskCacheStrategy.ALL lets a repeated URL load from disk cache; the grey
                // placeholder shows until the image arrives.
                Glide.with(this).load(banner_image).apply(requestOptions).into(bannerView);
            } else {
                // The Location only carries the coordinates to GeoFenceTask. The stored strings
                // must parse as doubles, as parseDouble throws NumberFormatException otherwise and
                // nothing here catches it.
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(lat));
                location.setLongitude(Double.parseDouble(lng));
                // Constructing the task is the whole call; its result comes back through
                // onGeoModelReceived, and "Arrival" matches the type passed to notifyGeofenceEvent
                // below.
                new GeoFenceTask(context, location, "Arrival") {
                    @Override
                    public void onGeoModelReceived(GeoModel geoModel) {
                        // Only a non-null model with at least one entry is used, and only its
                        // first entry.
                        if (geoModel != null) {
                            if (geoModel.getData().size() > 0) {
                                // Checked again because the fragment may have detached while the
                                // lookup ran.
                                if(isAdded() && getContext() != null) {
                                    try {
                                        new GregorianCalendar().add(Calendar.SECOND, geoModel.getData().get(0).getTime_access());
                                        // The banner pref becomes the place's image, so a later
                                        // loadBanner sees a non-empty banner and takes the Glide
                                        // branch instead of looking the place up again.
                                        UserPrefs.getInstance(context).putStringValue("evrivo_thanks_msg", geoModel.getData().get(0).getThankmsg());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_lat", String.valueOf(location.getLatitude()));
                                        UserPrefs.getInstance(context).putStringValue("evrivo_long", String.valueOf(location.getLongitude()));
                                        UserPrefs.getInstance(context).putStringValue("evrivo_libId", geoModel.getData().get(0).getLib_id());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_banner", geoModel.getData().get(0).getImage_url());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_thanks_msg", geoModel.getData().get(0).getThankmsg());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_lat", String.valueOf(location.getLatitude()));
                                        UserPrefs.getInstance(context).putStringValue("evrivo_long", String.valueOf(location.getLongitude()));
                                        UserPrefs.getInstance(context).putStringValue("evrivo_libId", geoModel.getData().get(0).getLib_id());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_banner", geoModel.getData().get(0).getImage_url());
                                        // The previous name is read before "evrivo_name" is
                                        // overwritten. It then becomes
                                        // "evrivo_lastlocation_name".
                                        String oldName = UserPrefs.getInstance(context).getStringWithDefault("evrivo_name", "");
                                        UserPrefs.getInstance(context).putStringValue("evrivo_lastlocation_name", oldName);
                                        UserPrefs.getInstance(context).putStringValue("evrivo_name", geoModel.getData().get(0).getLoc_name());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_passcode", geoModel.getData().get(0).getPasscode());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_starttime", geoModel.getData().get(0).getStart_time());
                                        UserPrefs.getInstance(context).putStringValue("evrivo_endtime", geoModel.getData().get(0).getEnd_time());
                                        // Runs before the referrer is read again below, so the
                                        // notification check uses the value read when loadBanner
                                        // started.
                                        notifyGeofenceEvent(context, geoModel, "Arrival");

                                        // Reading again here makes the startReading check use the
                                        // stored referrer as it is after the lookup.
                                        SharedPreferences preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                                        referrer = preferences.getString("referrer", "");

                                        // Both markers are needed. "srz_not_now" is cleared even
                                        // when readingCallback is null, and only then is
                                        // startReading skipped.
                                        if (referrer.contains("splogin") && referrer.contains("tcs") && getActivity() != null) {
                                            UserPrefs.getInstance(getActivity()).setBoolean("srz_not_now", false);
                                            if (readingCallback != null) {
                                                readingCallback.startReading();
                                            }
                                        }

                                        RequestOptions requestOptions =
                                                new RequestOptions()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .placeholder(R.color.place_holder_grey);

                                        // Loads from the model instead of the pref just written;
                                        // both hold the same URL.
                                        Glide.with(SmartReadBannerFragment.this).load(geoModel.getData().get(0).getImage_url()).apply(requestOptions).into(bannerView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                };
            }
        }
    }
    /**
     * Uses requireContext, so it must be called while the fragment is attached.
     */
    void showToast(String message){
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds a notification from the first model entry that opens HomeActivity. It shows the
     * notification, turns the one-shot pref off and informs the listener only while
     * "evrivo_notification" is true. The model must have at least one entry, and referrer must
     * already be set.
     */
    public void notifyGeofenceEvent(Context context, GeoModel model, String type) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("isGeoFence", true);
        // Any type other than "Arrival" or "Departure" leaves out the title extra but the
        // notification is still built.
        if (type.equals("Arrival")) {
            intent.putExtra("title", model.getData().get(0).getWelcome());

        } else if (type.equals("Departure")) {
            intent.putExtra("title", model.getData().get(0).getThankmsg());
        }
        intent.putExtra("imageUrl", model.getData().get(0).getIcon_url());
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity, delivering this intent to its
        // onNewIntent instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras with this call's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        new NotificationCompat.Builder(context);
        Notification notification;
        // Up to Android M the notification also gets a fixed title; later versions show it without
        // one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0)
                    .setContentTitle("Newsstand App")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(model.getData().get(0).getNotification()))
                    .setContentText(model.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        }else{
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(model.getData().get(0).getNotification()))
                    .setContentText(model.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        }
        // The pref defaults to true and an arrival sets it false below, so after the first arrival
        // nothing in this block runs, callback included, until it is set true elsewhere.
        if (UserPrefs.getInstance(requireContext()).getBoolean("evrivo_notification", true)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The system notification is posted only when the referrer holds neither marker; for
            // example "tcs_x" alone suppresses it, while the pref update and callback below still
            // run.
            if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
                // The current milliseconds cast to int serve as the id, so separate calls normally
                // get different ids and don't replace each other.
                notificationManager.notify("=RadarReceiver", (int) System.currentTimeMillis(), notification);
            }
            if (type.equals("Arrival")) {
                UserPrefs.getInstance(requireContext()).setBoolean("evrivo_notification", false);
            }
            // Both types call onArrivalNotify, with the welcome text for an arrival and the thanks
            // message for a departure.
            if(geofenceCallback != null) {
                if (type.equals("Arrival")) {
                    geofenceCallback.onArrivalNotify(model.getData().get(0).getWelcome(), model.getData().get(0).getIcon_url(), type);
                } else if (type.equals("Departure")) {
                    geofenceCallback.onArrivalNotify(model.getData().get(0).getThankmsg(), model.getData().get(0).getIcon_url(), type);
                }
            }
        }
    }
    /**
     * Required by SyncTask.SyncCompletedListener; a completed sync has no effect on this fragment.
     */
    @Override
    public void onSyncCompleted() {
    }

}
