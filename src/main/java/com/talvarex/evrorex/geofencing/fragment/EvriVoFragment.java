/*
 * Drives a map screen of reading zones. It finds where the device is, asks a geofence task which
 * zone covers that point, saves the matched zone's details to UserPrefs and posts an arrival
 * notification, then loads every zone as a map marker with a category filter bar. onCreateView
 * wires the views and calls handleLocation at once, with lastLocation (null on a fresh instance)
 * or with coordinates from the "referral" prefs. The permission and settings path
 * (checkLocationPermission, enableLocation, requestLocationSettings, fetchLastLocation) later
 * feeds a real fix into handleLocation, which calls fetchGeoFences. geoData is the list drawn on
 * the map and read by MarkerInfoAdapter through each marker's integer tag; allGeoData keeps the
 * full list while a type filter is on and dataLoaded is false.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;

import filter.FilterAdapter;
import app.evrivo.OnFilterSelectedListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.AvailabilityCheck;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.geofencing.mylocation.GeoModel;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.GeoFenceTask;
import com.talvarex.evrorex.task.GuestLoginTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class EvriVoFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnFilterSelectedListener, AvailabilityCheck, GuestLoginTask.GuestLoginListener {

    /**
     * Badge for unread notifications, filled by updateNotificationCount on each onResume and
     * hidden when the count is zero.
     */
    private TextView notificationCount;
    /**
     * The private "referral" SharedPreferences, opened in onCreateView. A non-empty referrer_lat
     * there means the screen works from referral coordinates instead of a device fix, which also
     * changes what handleLocation and showArrivalNotification do.
     */
    SharedPreferences referralPrefs;
    /**
     * Coordinates of the last accepted device fix or of the referral point; MarkerInfoAdapter
     * measures each zone's distance from here, so before any fix it measures from 0.0, 0.0.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    private GoogleMap googleMap;
    private MapView mapView;
    private RecyclerView categoryRecycler;
    private GoogleApiClient apiClient;
    /**
     * Null until fetchLastLocation accepts a fix or onCreateView builds one from referral prefs;
     * onCreateView may pass it to handleLocation while still null.
     */
    private Location lastLocation;
    private Button turnOnButton;
    private RelativeLayout failureLayout, permissionDisabledLayout, addEvriVoLayout, loginLayout;
    private FrameLayout mapLayout, progressOverlay;
    private TextView tcsMessage;
    private Button loginButton;
    private ImageView magazinesIcon;
    private ProgressBar progressBar;
    /**
     * Distinct non-empty zone types in the order first seen in the server list; it feeds
     * FilterAdapter and is rebuilt by fetchGeoFences.
     */
    private final ArrayList<String> categories = new ArrayList<>();
    Context context;
    private LinearLayout filterLayout, progressLayout;
    private TextView categoryName;
    private ImageView srzIcon;
    private ImageButton closeFilterButton;
    /**
     * The zones currently drawn. Each marker's tag is an index into this list and
     * MarkerInfoAdapter reads it directly, so a marker maps to the right zone only while this list
     * holds what showMarkers drew. It is edited in place, never replaced.
     */
    final ArrayList<GeoModel.data> geoData = new ArrayList<>();
    /**
     * Full zone list saved by filterByType while a type filter is on; isAvailable copies it back
     * into geoData and empties it.
     */
    private final ArrayList<GeoModel.data> allGeoData = new ArrayList<>();
    /**
     * Zones of the last selected type; loadFilterIcon reads its first item for the banner color
     * and icon.
     */
    private final ArrayList<GeoModel.data> filteredData = new ArrayList<>();
    /**
     * Options of the latest marker whose icon loaded; each icon callback overwrites it.
     */
    private MarkerOptions markerOptions;
    /**
     * False only while a type filter is shown (set by showFilteredCategory); isAvailable, onPause
     * and the close button use it to decide whether there is a filter to undo.
     */
    private boolean dataLoaded = false;
    /**
     * lib_id of the zone matched by handleLocation; MarkerInfoAdapter paints that zone's window
     * green. Empty until a match.
     */
    String libraryId = "";
    private String guestValue = "";
    /**
     * Read once per view from referral prefs; the substrings "tcs" and "splogin" select the
     * login-driven flow throughout the class.
     */
    private String referrer = "";
    /**
     * Name of the matched zone, or "NA" when it has none; sent with analytics events and passed to
     * FilterAdapter.
     */
    String landingPage = "";
    /**
     * Defaults to "1" and is replaced from the screen_type string resource; it picks horizontal or
     * vertical centering for failureLayout.
     */
    private String screenType = "1";
    private Activity activity;
    /**
     * While true, onResume calls enableLocation when permission is held; the settings-dialog
     * result sets it false, so the resume that follows that dialog does not start a second lookup.
     */
    private boolean firstLaunch = true;
    private MagazineDatabase database;
    private UserDetails userDetails;
    private GeofenceDialogFragment.StartReadingListener smartReader;
    private EvriVoListener listener;
    /**
     * Set once onCreateView has found the views, so setMenuVisibility, which a pager can call
     * before the view exists, only touches layouts after that.
     */
    private boolean menuReady = false;
    /**
     * Keeps a single mock-location dialog on screen; cleared when that dialog is dismissed.
     */
    private boolean mockDialogShown = false;
    /**
     * Written on the background thread by fetchGeoFences and returned to onPostExecute.
     */
    private GeoModel geoModel;

    /**
     * No-op until the map is ready. The tag is the item's index in the list showMarkers was given,
     * which MarkerInfoAdapter casts back to int to look the zone up in geoData.
     */
    private void addMarker(MarkerOptions markerOptions,int index) {
        if (googleMap != null) {
            googleMap.addMarker(markerOptions).setTag(index);
        }
    }

    private void showMarkers(ArrayList data) {
        clearMap();
        // The map is cleared even when detached; the return keeps Glide below from being handed
        // the null context of a detached fragment.
        if (!isAdded()) return;
        if (data != null) {
            final Boolean[] infoEnabled = {false};
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < data.size(); i++) {
                // Items missing lat or lng are skipped, but the index still advances, so tags stay
                // equal to positions in the list.
                if ((((GeoModel.data) data.get(i)).getLat() != null) && (((GeoModel.data) data.get(i)).getLng() != null)) {
                    if (googleMap != null) {
                        // Coordinates arrive as strings; a non-numeric value throws
                        // NumberFormatException out of the loop.
                        final LatLng latLng = new LatLng(Double.parseDouble(((GeoModel.data) data.get(i)).getLat()), Double.parseDouble(((GeoModel.data) data.get(i)).getLng()));
                        String iconPath = (((GeoModel.data) data.get(i)).getIcon_url());
                        String mainUrl = iconPath.substring(0, iconPath.indexOf("library/"));
                        String url = mainUrl + "library/" + ((GeoModel.data) data.get(i)).getType() + "@3x.png";
                        // This is the same list object that was passed in, not a copy. The callbacks
                        // therefore re-check its size and the item at the index when the icon arrives,
                        // because the list may have been cleared or refiltered by then.
                        final ArrayList snapshot = data;
                        final int index = i;
                        final Object item = data.get(i);
                        // DATA caches the downloaded source bytes on disk, so repeat icons of one
                        // type skip the network.
                        Glide
                                .with(getContext())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.redbook_img)
                                .into(new CustomTarget<Drawable>(){

                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                        // Skips the marker when the list was emptied, shortened
                                        // or refiltered during the load, so the index is never
                                        // read out of range or for another item.
                                        if (!snapshot.isEmpty() && index < snapshot.size() && snapshot.get(index) == item) {
                                            // Drawn into a bitmap at the image's intrinsic size,
                                            // so marker size follows the downloaded icon.
                                            BitmapDescriptor reformIcon = toBitmapDescriptor(resource);
                                            markerOptions = new MarkerOptions().position(latLng).icon(reformIcon).title(((GeoModel.data) snapshot.get(index)).getLoc_name());
                                            addMarker(markerOptions,index);
                                            infoEnabled[0] = true;
                                            builder.include(latLng);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable placeholder) {
                                        super.onLoadFailed(placeholder);
                                        // On a failed download the marker still appears with the
                                        // bundled redbook_img image, but only when context is set
                                        // to read that resource and the item has a name for the
                                        // title.
                                        if (!snapshot.isEmpty() && context != null && index < snapshot.size() && snapshot.get(index) == item && snapshot.get(index) != null && ((GeoModel.data) snapshot.get(index)).getLoc_name() != null) {
                                            Drawable drawable = context.getResources().getDrawable(R.drawable.redbook_img);
                                            BitmapDescriptor reformIcon = toBitmapDescriptor(drawable);
                                            MarkerOptions options = new MarkerOptions().position(latLng).icon(reformIcon).title(((GeoModel.data) snapshot.get(index)).getLoc_name());
                                            addMarker(options,index);
                                            infoEnabled[0] = true;
                                            builder.include(latLng);
                                        }
                                    }

                                    // Nothing to release: the image was already copied into a
                                    // bitmap for the marker.
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Asks the system whether high-accuracy location is on, using a short-lived client of its own.
     * SUCCESS goes straight to fetchLastLocation. RESOLUTION_REQUIRED shows the system
     * enable-location dialog, whose answer returns to onActivityResult under request code 1010.
     * Any other status ends the flow with nothing shown.
     */
    private void requestLocationSettings() {
        final GoogleApiClient settingsClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        settingsClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        // The 10 s and 5 s intervals only describe the request the settings check is made for; no
        // location updates are requested here.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Marks location as required for the check, which changes the wording and buttons of the
        // system dialog.
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(settingsClient, builder.build()).setResultCallback((@NonNull final LocationSettingsResult result) -> {
            final Status status = result.getStatus();
            // Disconnected as soon as the answer is in, since this client serves only this one
            // check.
            settingsClient.disconnect();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    fetchLastLocation();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        if (isAdded()) {
                            // Launching for a result needs the fragment attached; a detached
                            // fragment drops the prompt.
                            startIntentSenderForResult(status.getResolution().getIntentSender(), 1010, null, 0, 0, 0, null);
                        }
                    } catch (IntentSender.SendIntentException e) {
                        ErrorReporter.logException(e);
                    }
                    break;
            }
        });
    }

    /**
     * Reloads every zone. The map and the geoData and categories lists are emptied before the
     * request, so the map shows nothing until the answer arrives. The call runs synchronously on
     * the task's background thread with the device language code. On any exception the result is
     * null and nothing on screen changes after the clearing; the progress bar is left as it was.
     */
    private void fetchGeoFences() {
        clearMap();
        geoData.clear();
        categories.clear();
        new CoroutineAsyncTask<Void, Void, GeoModel>("getAllGeoFence") {
            @Override
            public GeoModel doInBackground(Void... voids) {
                // Reset so a failed call yields null instead of a previous load's model.
                geoModel = null;
                try {
                    Call<GeoModel> call = ApiServiceFactory
                            .lambServicesService()
                            .getAllGeoFence(Locale.getDefault().getLanguage());
                    // A non-success HTTP response leaves body() null, which onPostExecute treats
                    // like a failure.
                    Response<GeoModel> res = call.execute();
                    geoModel = res.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                }
                return geoModel;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public void onPostExecute(GeoModel geoModel) {
                super.onPostExecute(geoModel);
                // The fragment may have left the screen while the request ran; views and
                // getContext() are only touched while it is added.
                if (isAdded()) {
                    if (geoModel != null) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (int i = 0; i < geoModel.getData().size(); i++) {
                            // Items with no type are dropped entirely, so they get neither a
                            // marker nor a category.
                            if (!TextUtils.isEmpty(geoModel.getData().get(i).getType()) && geoModel.getData().get(i).getType() != null) {
                                // Keeps categories unique in first-seen order: types cafe, school,
                                // cafe give [cafe, school], while all three items go to geoData.
                                if (!categories.contains(geoModel.getData().get(i).getType())) {
                                    categories.add(geoModel.getData().get(i).getType());
                                }
                                geoData.add(geoModel.getData().get(i));
                            }
                        }
                        showMarkers(geoData);
                        if (!categories.isEmpty()) {
                            // With no categories the recycler keeps whatever adapter it already
                            // had; setupCategoryList may have left none.
                            categoryRecycler.setAdapter(new FilterAdapter(getContext(), categories, geoData, EvriVoFragment.this,landingPage));
                        }
                        categoryRecycler.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        addEvriVoLayout.setVisibility(View.VISIBLE);
                        magazinesIcon.setVisibility(View.VISIBLE);
                        // Marks the unfiltered list as the one on screen.
                        dataLoaded = true;
                    }
                }
            }
        }.execute();
    }

    /**
     * Clears the map, then reads the fused provider's last known fix, which can be null when none
     * is cached; a null result or a failure is only logged. A fix from a mock provider is refused
     * and raises the warning dialog. An accepted fix updates lastLocation, latitude and longitude
     * and goes to handleLocation as a non-referral location. Without fine-location permission
     * nothing follows the clearing.
     */
    private void fetchLastLocation() {
        if (googleMap != null) {
            googleMap.clear();
        }
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(activity);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Registered against the activity, so the listener is dropped when the activity
                // stops.
                locationClient.getLastLocation().addOnSuccessListener(activity, location -> {
                    if(location!=null){
                        if (location.isFromMockProvider()) {
                            showMockLocationDialog();
                            Log.w("LOCATION", "Mock location detected — ignoring");
                            return;
                        }
                        lastLocation = location;
                        longitude= lastLocation.getLongitude();
                        latitude= lastLocation.getLatitude();
                        handleLocation(lastLocation,false);
                    }else{
                        Log.d("LOCATION","Location is null");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("LOCATION","Failed while fetching location");
                    }
                });
        }
    }

    /**
     * Called by FilterAdapter with the selected zone type string.
     */
    @Override
    public void onSelected(String categories) {
        filterByType(categories);
        showFilteredCategory(categories);
    }

    /**
     * Narrows the map to one type. With geoData [A cafe, B school, C cafe] and "cafe",
     * filteredData becomes [A, C], allGeoData receives A, B and C, and geoData becomes [A, C]. The
     * redrawn markers then carry tags 0 and 1, matching the new positions.
     */
    private void filterByType(String categories) {
        filteredData.clear();
        for (GeoModel.data markerModel : geoData) {
            if (!TextUtils.isEmpty(markerModel.getType()) && markerModel.getType() != null) {
                if (markerModel.getType().equals(categories)) {
                    filteredData.add(markerModel);
                }
            }
        }
        // geoData is refilled in place because the same list object was handed to FilterAdapter
        // and is read by MarkerInfoAdapter; the copy in allGeoData lets isAvailable restore it.
        allGeoData.addAll(geoData);
        geoData.clear();
        geoData.addAll(filteredData);
        showMarkers(geoData);
    }

    public GoogleMap.OnCameraChangeListener createCameraListener() {
        return cameraPosition -> {
        };
    }

    /**
     * Requests ACCESS_FINE_LOCATION under request code 0 when it is missing, logging a "view"
     * permission event first; the answer arrives in onRequestPermissionsResult. Both rationale
     * branches send the same request. With the permission already held it goes straight to
     * enableLocation, if still attached.
     */
    private void checkLocationPermission() {
        Log.d("LOCATION", "Checking location permission...");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCATION", "Permission not granted → requesting ACCESS_FINE_LOCATION");
            trackPermissionEvent("","view");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("LOCATION", "Should show rationale → requesting permission with explanation");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                Log.d("LOCATION", "No rationale needed → requesting permission");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }

        } else {
            if (isAdded()) {
                Log.d("LOCATION", "Permission already granted → calling locationEnable()");
                enableLocation();
            }
        }
    }

    /**
     * Renders a drawable into an ARGB_8888 bitmap at its intrinsic size for use as a marker icon.
     * The drawable needs a positive intrinsic width and height; a size of -1, as a plain color
     * drawable reports, makes createBitmap throw.
     */
    private BitmapDescriptor toBitmapDescriptor(Drawable vectorDrawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Switches the top bar from the category list to the filter banner. dataLoaded becomes false,
     * which is how isAvailable and onPause know a filter is on. The banner shows the first
     * matching zone's translated_type if it has one, else the raw type. filteredData must hold at
     * least one zone, since loadFilterIcon reads its first item.
     */
    private void showFilteredCategory(String categories) {
        dataLoaded = false;
        categoryRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        closeFilterButton.setVisibility(View.VISIBLE);
        for (GeoModel.data catData : geoData) {
            if (categories.equals(catData.getType()) && !TextUtils.isEmpty(catData.getTranslated_type())) {
                // Only the label changes; the filtering already ran with the raw type.
                categories = catData.getTranslated_type();
                break;
            }
        }
        categoryName.setText(categories);
        loadFilterIcon(filteredData);
    }

    /**
     * Looks up this app's own process in the running-process list. It returns true when that
     * process's importance is anything but FOREGROUND or when the process is not listed. It
     * returns false when the lookup throws, for example when requireActivity() finds no host.
     */
    private boolean isAppInBackground() {
        try {
            ActivityManager am = (ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(requireActivity().getPackageName())) {
                    return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void clearMap(){
        if(googleMap!=null){
            googleMap.clear();
        }
    }

    private void loadFilterIcon(ArrayList data) {
        GradientDrawable drawable = (GradientDrawable) filterLayout.getBackground();
        drawable.setColor(Color.parseColor(((GeoModel.data) data.get(0)).getColor_code()));
        String iconPath = (((GeoModel.data) data.get(0)).getIcon_url());
        String mainUrl = iconPath.substring(0, iconPath.indexOf("library/"));
        String url = mainUrl + "library/" + ((GeoModel.data) data.get(0)).getType() + "_tab@3x.png";
        Glide
                .with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new CustomTarget<Drawable>(){

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        srzIcon.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Horizontal chip row, kept hidden until fetchGeoFences has data. categories is only non-empty
     * here when the instance kept its lists across a new view, and then the adapter is rebuilt
     * from them at once.
     */
    private void setupCategoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setHasFixedSize(true);
        if (!categories.isEmpty()) {
            categoryRecycler.setAdapter(new FilterAdapter(getContext(), categories, geoData, EvriVoFragment.this,landingPage));
        }
        categoryRecycler.setVisibility(View.GONE);
    }

    /**
     * Returns the top bar to the unfiltered state: category list shown, banner and close button
     * hidden.
     */
    private void showMapView() {
        dataLoaded = true;
        categoryRecycler.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
        closeFilterButton.setVisibility(View.GONE);
    }

    /**
     * Logs a location-permission nudge event under the "mg_srz" section; action is empty for plain
     * views and names the user's choice for answers.
     */
    private void trackPermissionEvent(String action, String interactionType) {
            HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("feature_name", "nudge");
        paramsMap.put("interaction_type", interactionType);
        paramsMap.put("feature_type", "location_permission");
        paramsMap.put("ui_type", "popup");
        paramsMap.put("action", action);
        paramsMap.put("section", "srz");
        paramsMap.put("campaign_id", UtilsKt.getCampaignId());
        paramsMap.put("readtype", "");
        UtilsKt.trackUserEvent(context, "engagement", userDetails, null, "mg_srz", paramsMap, true);

    }

    /**
     * Reports whether location was granted, as signal_status "1" or "0".
     */
    private void trackLocationSignal(Boolean enabled) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("signal_type", "location");
        paramsMap.put("signal_status", enabled.booleanValue() ? "1" : "0");
        UtilsKt.trackUserEvent(context, "user_signals", userDetails, null, "mg_srz", paramsMap, true);
    }

    /**
     * The flag stops a second dialog from stacking when more mock fixes arrive, and a finishing
     * activity gets no dialog. The dialog cannot be cancelled with back, so OK or a dismissal is
     * what clears the flag.
     */
    private void showMockLocationDialog() {

        if (mockDialogShown) return;

        if (activity == null || activity.isFinishing()) return;

        mockDialogShown = true;
        new AlertDialog.Builder(activity).setTitle("Mock Location Detected").setMessage("Please disable mock locations in Developer Options to use this feature.").setCancelable(false).setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    mockDialogShown = false;
                }).setOnDismissListener(dialog -> mockDialogShown = false)
                .show();
    }

    @Override
    public void onGuestLoginSuccess(UserDetails userDetails, Bundle bundle) {
    }

    @Override
    public void onGuestLoginFailed() {
    }

    /**
     * Resolves which zone, if any, covers currentLocation and updates the screen; the GeoFenceTask
     * result arrives in onGeoModelReceived, and only the first item of a non-empty result is used.
     * On a match the zone's fields are stored in UserPrefs, guest login and referral actions may
     * start and the arrival notification is posted. Then a real location reloads every zone, while
     * a null one picks which layout to show. With no match, the tcs login flow shows the
     * no-subscription text and any other flow picks a layout from permission and GPS state.
     * currentLocation may be null, as on the first call from onCreateView.
     */
    public void handleLocation(Location currentLocation, boolean isFromReferrer) {
        progressLayout.setVisibility(View.VISIBLE);
        new GeoFenceTask(getContext(), currentLocation, "Arrival") {

            @Override
            public void onGeoModelReceived(GeoModel geofenceModel) {
                // For a null location the progress views stay up here and are hidden in the later
                // branches instead.
                if (currentLocation != null) {
                    progressLayout.setVisibility(View.GONE);
                    progressOverlay.setVisibility(View.GONE);
                }
                if (geofenceModel != null && geofenceModel.getData().size() > 0) {
                    try {
                        // Same icon URL rule as showMarkers, so icon_url must contain "library/";
                        // otherwise the exception goes to the catch below and all the storing is
                        // skipped.
                        String iconPath = geofenceModel.getData().get(0).getIcon_url();
                        String mainUrl = iconPath.substring(0, iconPath.indexOf("library/"));
                        String url = mainUrl + "library/" + geofenceModel.getData().get(0).getType() + "@3x.png";
                        Glide
                                .with(getContext())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(new CustomTarget<Drawable>(){

                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                        BitmapDescriptor reformIcon = toBitmapDescriptor(resource);
                                        if (currentLocation != null) {
                                            LatLng update = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                                            // Drawn only once the icon loads; this target has no
                                            // fallback marker for a failed load.
                                            addMarker(new MarkerOptions().position(update).icon(reformIcon).title((geofenceModel.getData().get(0).getLoc_name())), 0);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                                // MarkerInfoAdapter compares this id against each zone to paint
                                // the matched one green.
                                libraryId = geofenceModel.getData().get(0).getLib_id();
                                // A non-empty isguest value is stored and starts a guest login
                                // with the host activity; the bundle carries only the key
                                // "isguest".
                                if (geofenceModel.getData().get(0).getIsguest() != null && !(TextUtils.isEmpty(geofenceModel.getData().get(0).getIsguest()))) {
                                    guestValue = geofenceModel.getData().get(0).getIsguest();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("isguest", "isguest");
                                    new GuestLoginTask(activity, bundle);
                                }
                                // Falls back to "NA" so analytics get a landing page name even for
                                // an unnamed zone.
                                if(geofenceModel.getData().get(0).getLoc_name()!=null && !(TextUtils.isEmpty(geofenceModel.getData().get(0).getLoc_name()))){
                                    landingPage = geofenceModel.getData().get(0).getLoc_name();
                                }else{
                                    landingPage = "NA";
                                }
                                UserPrefs.getInstance(context).putStringValue("evrivo_id", libraryId);
                                UserPrefs.getInstance(context).putStringValue("guest_evrivo", guestValue);
                                // Expiry of the zone pass in epoch seconds: now plus time_access
                                // seconds. At current time T seconds with time_access 3600, it
                                // stores T + 3600.
                                GregorianCalendar cal = new GregorianCalendar();
                                cal.add(GregorianCalendar.SECOND, geofenceModel.getData().get(0).getTime_access());
                                long validity = cal.getTimeInMillis() / 1000;
                                // tcs_lib_id is written only when the referrer holds both tcs and
                                // splogin, and the expiry only when it holds no tcs.
                                if (referrer.contains("tcs") && referrer.contains("splogin"))
                                    UserPrefs.getInstance(context).putStringValue("tcs_lib_id", libraryId);
                                if(!referrer.contains("tcs"))
                                UserPrefs.getInstance(context).putLongObject("evrivo_valdity", validity);
                                // Only ever set to true here; this class never clears it.
                                if (isFromReferrer)
                                    UserPrefs.getInstance(context).setBoolean("evrivo_latlng_used", isFromReferrer);
                                UserPrefs.getInstance(context).putStringValue("evrivo_thanks_msg", geofenceModel.getData().get(0).getThankmsg());
                                if (currentLocation != null) {
                                    UserPrefs.getInstance(context).putStringValue("evrivo_lat", String.valueOf(currentLocation.getLatitude()));
                                    UserPrefs.getInstance(context).putStringValue("evrivo_long", String.valueOf(currentLocation.getLongitude()));
                                }
                                UserPrefs.getInstance(context).putStringValue("evrivo_libId", geofenceModel.getData().get(0).getLib_id());
                                UserPrefs.getInstance(context).putStringValue("evrivo_banner", geofenceModel.getData().get(0).getImage_url());
                                // The old zone name is read and copied to
                                // evrivo_lastlocation_name before evrivo_name is
                                // overwritten, so these two lines must stay in this order.
                                String name = UserPrefs.getInstance(context).getStringWithDefault("evrivo_name", "");
                                UserPrefs.getInstance(context).putStringValue("evrivo_lastlocation_name", name);
                                UserPrefs.getInstance(context).putStringValue("evrivo_name", geofenceModel.getData().get(0).getLoc_name());
                                UserPrefs.getInstance(context).putStringValue("evrivo_accesstype", geofenceModel.getData().get(0).getAccess_type());
                                UserPrefs.getInstance(context).putStringValue("evrivo_age_rating", geofenceModel.getData().get(0).getAgeRating());
                                showArrivalNotification(context, geofenceModel, "Arrival");
                                // access_type must be non-null, or the NullPointerException goes
                                // to the catch. goldplus stores the comma-separated goldplusMags
                                // as separate ids, so "12,40" becomes "12" and "40"; goldLimited
                                // passes excludedMid on as it comes.
                                if (geofenceModel.getData().get(0).getAccess_type().equals("goldplus") && geofenceModel.getData().get(0).getGoldplusMags() != null) {
                                    database.saveSmartReadingIds(geofenceModel.getData().get(0).getGoldplusMags().split(","));
                                } else if (geofenceModel.getData().get(0).getAccess_type().equals("goldLimited") && geofenceModel.getData().get(0).getExcludedMid() != null) {
                                    database.saveSmartReadingIds(geofenceModel.getData().get(0).getExcludedMid());
                                }
                                UserPrefs.getInstance(context).putStringValue("evrivo_passcode", geofenceModel.getData().get(0).getPasscode());
                                UserPrefs.getInstance(context).putStringValue("evrivo_starttime", geofenceModel.getData().get(0).getStart_time());
                                UserPrefs.getInstance(context).putStringValue("evrivo_endtime", geofenceModel.getData().get(0).getEnd_time());
                                UserPrefs.getInstance(context).putStringValue("evrivo_icon", geofenceModel.getData().get(0).getIcon_url());
                                UserPrefs.getInstance(getContext()).putStringValue("evrivo_welcome", geofenceModel.getData().get(0).getWelcome());
                                // Referral coordinates take the user straight to the magazines,
                                // clearing srz_not_now first.
                                if (listener != null && !referralPrefs.getString("referrer_lat", "").equals("")) {
                                    UserPrefs.getInstance(getActivity()).setBoolean("srz_not_now", false);
                                    listener.openMagazines();

                                }
                                // In the tcs login flow, a match starts reading directly through
                                // the host's StartReadingListener.
                                if (referrer.contains("splogin") && referrer.contains("tcs") && smartReader != null) {
                                    UserPrefs.getInstance(getActivity()).setBoolean("srz_not_now", false);
                                    smartReader.startReading();
                                }
                                // Only a real location loads all zones; the null-location call
                                // from onCreateView decides the layout instead.
                                if (currentLocation != null) {
                                    fetchGeoFences();
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                    progressOverlay.setVisibility(View.GONE);
                                    // Only the GPS provider is checked; network-based location
                                    // being on does not count as enabled.
                                    LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                                    boolean providersEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && providersEnabled) {
                                        mapLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // permission_req is "do_not_show" after a denial in
                                        // onRequestPermissionsResult, which shows the
                                        // permission-disabled panel instead of the
                                        // turn-on-location panel.
                                        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "")
                                                .equalsIgnoreCase("do_not_show")) {
                                            permissionDisabledLayout.setVisibility(View.VISIBLE);
                                            failureLayout.setVisibility(View.GONE);
                                            mapLayout.setVisibility(View.GONE);
                                            loginLayout.setVisibility(View.GONE);
                                        } else {
                                            failureLayout.setVisibility(View.VISIBLE);
                                            permissionDisabledLayout.setVisibility(View.GONE);
                                            mapLayout.setVisibility(View.GONE);
                                            loginLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                    } catch (Exception e) {
                        // Any exception in the match handling lands here: it is logged, the
                        // remaining storing steps are skipped, and the camera move below still
                        // runs.
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                    // Centers on the located point at zoom level 15.
                    if (googleMap != null && currentLocation != null) {
                        LatLng newLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 15f));
                    }
                } else {
                    // In the tcs login flow, no match for a real location shows the
                    // no-subscription message in place of the login button.
                    if (referrer.contains("splogin") && referrer.contains("tcs")) {
                        progressLayout.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                        if (currentLocation != null) {
                            tcsMessage.setVisibility(View.VISIBLE);
                            loginButton.setVisibility(View.GONE);
                            if (context != null) {
                                tcsMessage.setText(context.getResources().getString(R.string.no_subscription_available));
                            }
                        }
                    } else {
                        // No match outside the tcs login flow gets the same layout choice as a
                        // null-location match; a real location then still loads every zone, so the
                        // map is not left empty.
                        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        boolean providersEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && providersEnabled) {
                            mapLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "").equalsIgnoreCase("do_not_show")) {
                                permissionDisabledLayout.setVisibility(View.VISIBLE);
                                failureLayout.setVisibility(View.GONE);
                                mapLayout.setVisibility(View.GONE);
                                loginLayout.setVisibility(View.GONE);
                            } else {
                                failureLayout.setVisibility(View.VISIBLE);
                                permissionDisabledLayout.setVisibility(View.GONE);
                                mapLayout.setVisibility(View.GONE);
                                loginLayout.setVisibility(View.GONE);
                            }
                        }
                        progressLayout.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                        if (currentLocation != null) {
                            LatLng newLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                            if (googleMap != null) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 15f));
                            }
                            fetchGeoFences();
                        }
                    }
                }

            }
        };
    }
    /**
     * Outside the tcs and splogin flows, turns GPS state into the next step. With GPS off it shows
     * the failure panel and asks for the settings change; with it on it fetches the last fix and
     * shows the map with the add-zone button. A referrer containing tcs or splogin makes it do
     * nothing, as does a missing activity.
     */
    public void enableLocation() {
        if (activity == null) {
            return;
        }
        if (referrer.contains("tcs")) {

        } else if (referrer.contains("splogin")) {

        } else {
            final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean providersEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!providersEnabled) {
                failureLayout.setVisibility(View.VISIBLE);
                turnOnButton.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                requestLocationSettings();

            } else {
                fetchLastLocation();
                progressBar.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.VISIBLE);
                addEvriVoLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
                turnOnButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the zone notification built from item 0. "Arrival" puts the welcome text as the title
     * extra, "Departure" the thank-you text, and any other title adds none. Posting depends on the
     * evrivo_notification pref, which an Arrival sets to false here.
     */
    public void showArrivalNotification(Context context, GeoModel geofenceModel, String title) {
        // SINGLE_TOP with CLEAR_TOP brings an existing HomeActivity to the front and hands it
        // these extras instead of stacking a new one.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("isGeoFence", true);
        if (title.equals("Arrival")) {
            intent.putExtra("title", geofenceModel.getData().get(0).getWelcome());
        } else if (title.equals("Departure")) {
            intent.putExtra("title", geofenceModel.getData().get(0).getThankmsg());
        }
        intent.putExtra("imageUrl", geofenceModel.getData().get(0).getIcon_url());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability. All versions use
        // FLAG_UPDATE_CURRENT so the reused request code 0 picks up the new extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        new NotificationCompat.Builder(context);
        final Notification noti;
        // The two builders differ by one extra call on API 23 and below, and by the channel
        // used from API 26.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0)
                    .setContentTitle("Paperleaf")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(geofenceModel.getData().get(0).getNotification()))
                    .setContentText(geofenceModel.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        } else {
            // Re-creating an existing channel keeps the user's settings for it, so this runs on
            // every post.
            String channelId = "evrivo_zone";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                channelManager.createNotificationChannel(new NotificationChannel(channelId, "Reading zones", NotificationManager.IMPORTANCE_DEFAULT));
            }
            noti = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(geofenceModel.getData().get(0).getNotification()))
                    .setContentText(geofenceModel.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        }
        // Both the system notification and the in-app callback depend on evrivo_notification,
        // which defaults to true.
        boolean canShowNotification = UserPrefs.getInstance(this.context).getBoolean("evrivo_notification", true);
        if (canShowNotification) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
                // Using the current time as the id gives each post its own id, so earlier zone
                // notifications are not replaced. Referrers containing tcs or splogin skip the
                // system notification but still run the steps below.
                mNotificationManager.notify("=RadarReceiver", (int) System.currentTimeMillis(), noti);
            }
            // After one Arrival the pref is false, so later calls neither post nor call the
            // listener until something sets it back.
            if (title.equals("Arrival"))
                UserPrefs.getInstance(this.context).setBoolean("evrivo_notification", false);
            if (listener != null) {
                // The in-app message goes to the host only when there are no referral coordinates.
                if (referralPrefs.getString("referrer_lat", "").isEmpty()) {
                    if (title.equals("Arrival")) {
                        listener.onArrivalNotify(geofenceModel.getData().get(0).getWelcome(), geofenceModel.getData().get(0).getIcon_url(), title);
                    } else if (title.equals("Departure")) {
                        listener.onArrivalNotify(geofenceModel.getData().get(0).getThankmsg(), geofenceModel.getData().get(0).getIcon_url(), title);
                    }
                }
            }
        }
    }

    /**
     * Undoes an active type filter. With dataLoaded true there is nothing to undo, so it hides the
     * progress bar and returns false. Otherwise it moves allGeoData back into geoData, rebuilds
     * the category adapter, redraws all markers, shows the category list and returns true.
     */
    @Override
    public boolean isAvailable() {
        if (dataLoaded) {
            progressBar.setVisibility(View.GONE);
            return false;
        } else {
            clearMap();
            // geoData is refilled before allGeoData is emptied, and emptying it makes the next
            // filter start from a fresh copy.
            geoData.clear();
            geoData.addAll(allGeoData);
            allGeoData.clear();
            if (!categories.isEmpty()) {
                categoryRecycler.setAdapter(new FilterAdapter(getContext(), categories, geoData, EvriVoFragment.this,landingPage));
            }
            showMarkers(geoData);
            showMapView();
            return true;
        }
    }

    /**
     * Used in the tcs login flow with the coordinates handleLocation saved as evrivo_lat and
     * evrivo_long. Both must be non-empty for the zone to be looked up again, and must then parse
     * as doubles; otherwise the no-subscription message replaces the login button.
     */
    public void restoreSavedLocation(String latitude, String longitude) {
        Location savLocation = new Location("");
        if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty()) {
            savLocation.setLatitude(Double.parseDouble(latitude));
            savLocation.setLongitude(Double.parseDouble(longitude));
            loginLayout.setVisibility(View.GONE);
            handleLocation(savLocation, false);
        } else{
            tcsMessage.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            if (context != null) {
                tcsMessage.setText(context.getResources().getString(R.string.no_subscription_available));
            }
        }

    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public EvriVoFragment() {
    }

    /**
     * Request 1010 is the enable-location dialog from requestLocationSettings, and 111 is the
     * login screen. On OK the map is shown and the fix is read 3000 ms later on the main thread;
     * on cancel the failure panel is shown. Both answers set firstLaunch false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1010:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        this.firstLaunch = false;
                        progressBar.setVisibility(View.VISIBLE);
                        mapLayout.setVisibility(View.VISIBLE);
                        failureLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        new Handler().postDelayed(this::fetchLastLocation, 3000);
                        break;
                    case Activity.RESULT_CANCELED:
                        this.firstLaunch = false;
                        mapLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.VISIBLE);
                        break;
                }
                // falls through: a returned location is read for both request codes
            case 111:
                // Only an intent carrying both coordinate extras moves on, and they must parse as
                // doubles; a login result without coordinates leaves the screen as it was.
                if (data != null) {
                    String latitude = data.getStringExtra("latitude");
                    String longitude = data.getStringExtra("longitude");
                    Location tcsSmartLocation = new Location("");
                    if (latitude != null && longitude != null) {
                        tcsSmartLocation.setLatitude(Double.parseDouble(latitude));
                        tcsSmartLocation.setLongitude(Double.parseDouble(longitude));
                        loginLayout.setVisibility(View.GONE);
                        handleLocation(tcsSmartLocation, false);

                    }
                }
                break;
        }
    }

    /**
     * The context is cast to Activity, so the host must be an Activity. It becomes the
     * EvriVoListener only if it implements that interface.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
        activity = (Activity) context;

        if (c instanceof EvriVoListener) {
            listener = (EvriVoListener) c;
        }
    }

    /**
     * Runs once apiClient, started in onStart, connects. Outside the tcs and splogin flows it
     * leads to fetchLastLocation, which itself does nothing without fine-location permission.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if (getActivity() != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                }
            } else {
                fetchLastLocation();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.location_fragment, container, false);
        // getContext() is non-null while the view is being created; the referral prefs opened here
        // steer the rest of setup.
        referralPrefs = getContext().getSharedPreferences("referral", Context.MODE_PRIVATE);
        notificationCount = rootView.findViewById(R.id.navigation_notification_count_textview);
        // Read once per view, so a later change to the stored referrer is only seen when the view
        // is rebuilt.
        referrer = referralPrefs.getString("referrer", "");
        mapView = rootView.findViewById(R.id.mapView);
        // MapView needs its host's lifecycle forwarded by hand; the null bundle means no saved map
        // state is restored.
        mapView.onCreate(null);
        turnOnButton = rootView.findViewById(R.id.locationpermission_on);
        failureLayout = rootView.findViewById(R.id.failurelayout);
        mapLayout = rootView.findViewById(R.id.smartread_map);
        progressOverlay = rootView.findViewById(R.id.onlyProgressLayout);
        Button enableLocation = rootView.findViewById(R.id.smartturnon_location);
        permissionDisabledLayout = rootView.findViewById(R.id.locationpermission_disable);
        addEvriVoLayout = rootView.findViewById(R.id.addsmart_zone);
        loginButton = rootView.findViewById(R.id.loginbutton);
        loginLayout = rootView.findViewById(R.id.loginlayout);
        magazinesIcon = rootView.findViewById(R.id.img_open_magazines);
        ImageView menuIcon = rootView.findViewById(R.id.img_open_menu);
        progressBar = rootView.findViewById(R.id.rv_srz_progressbar);
        closeFilterButton = rootView.findViewById(R.id.img_close_icon_filter_srz);
        srzIcon = rootView.findViewById(R.id.img_icon_srz);
        categoryRecycler = rootView.findViewById(R.id.rvsrzfilter);
        filterLayout = rootView.findViewById(R.id.layout_srz_filtered);
        categoryName = rootView.findViewById(R.id.tv_srz_cat_name);
        tcsMessage = rootView.findViewById(R.id.login_smart_tcs);
        TextView tcsTextView = rootView.findViewById(R.id.login_smart);
        progressLayout = rootView.findViewById(R.id.progress_layout);
        progressBar.setVisibility(View.GONE);
        closeFilterButton.setVisibility(View.GONE);
        addEvriVoLayout.setVisibility(View.GONE);
        // Forwarded during setup so the map draws right away; onResume forwards it again.
        mapView.onResume();
        if (context != null) {
            screenType = context.getResources().getString(R.string.screen_type);
        }
        database = new MagazineDatabase(getContext());
        // Opened only when closed; the userDetails read next goes into analytics calls.
        if(!database.getDatabase().isOpen()){
            database.openDatabase();
        }
        userDetails = database.getUserDetails();
        try {
            // Prepares map classes such as BitmapDescriptorFactory before any marker icon is
            // built; a failure is only logged.
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        setupCategoryList();
        // The close button undoes the filter through isAvailable.
        closeFilterButton.setOnClickListener(v -> this.isAvailable());

        if(activity==null){
            activity = getActivity();
        }
        // Two callbacks for one map: onMapReady installs the listeners, and the lambda stores the
        // map and turns on the my-location layer when fine or coarse location is granted. Both
        // assign googleMap.
        mapView.getMapAsync(this);
        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.googleMap.setMyLocationEnabled(true);
            }
        });
        // This is the client connected in onStart and disconnected in onStop.
        // requestLocationSettings uses a separate client of its own.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Logs the tap, then opens this app's system settings page so the user can grant location
        // there.
        turnOnButton.setOnClickListener(v -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Engagement", "SRZ - Turn On Location");
            map.put("Landing Page", landingPage);
            map.put("Page", "SRZ Page");
            AppUtils.trackEngagement(context, map);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

        addEvriVoLayout.setOnClickListener(v -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Engagement", "SRZ - Turn your business place/institution");
            map.put("Landing Page", landingPage);
            map.put("Page", "SRZ Page");
            AppUtils.trackEngagement(context, map);
            Intent intent = new Intent(getActivity(), WebPageActivity.class);
            intent.putExtra("url", "https://www.paperleaf.example/smartreadingzone/enquiry/magapp");
            startActivity(intent);
        });

        // screenType "1" centers the failure panel horizontally, any other value vertically.
        if (screenType.equals("1")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            failureLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            failureLayout.setLayoutParams(layoutParams);
        }

        this.menuReady = true;

        // Without referral coordinates the zone lookup starts at once with lastLocation, normally
        // null here, so only the layout is chosen and the real fix comes later through the
        // permission path. With them, the stored referrer_lat and referrer_lng become the location
        // and the lookup is marked as coming from a referral. referrer_lng must be set whenever
        // referrer_lat is, since both go through parseDouble.
        if (referralPrefs.getString("referrer_lat", "").isEmpty()) {
            progressOverlay.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
            handleLocation(lastLocation, false);
        } else {
            lastLocation = new Location("");
            mapLayout.setVisibility(View.GONE);
            magazinesIcon.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.VISIBLE);
            if (lastLocation != null) {
                latitude = Double.parseDouble(referralPrefs.getString("referrer_lat", ""));
                longitude = Double.parseDouble(referralPrefs.getString("referrer_lng", ""));
                lastLocation.setLatitude(latitude);
                lastLocation.setLongitude(longitude);
                handleLocation(lastLocation, true);
            }
        }

        // Outside the tcs flow the permission request runs only while no permission_req value is
        // stored; after a denial the permission-disabled panel shows instead. getUserVisibleHint
        // limits this to the visible page.
        enableLocation.setOnClickListener(v -> {
            trackPermissionEvent("turn_on_location","view");
            if (getUserVisibleHint()) {
                if (!referrer.contains("tcs")) {
                    if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "")
                            .equalsIgnoreCase("")) {
                        checkLocationPermission();
                    } else {
                        permissionDisabledLayout.setVisibility(View.VISIBLE);
                        mapLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                    }

                }
            }
        });

        // The login result comes back in onActivityResult under 111, possibly with coordinates.
        loginButton.setOnClickListener(v -> {
            startActivityForResult(new Intent(getContext(), LoginNewActivity.class), 111);

        });
        // "0" stands for no logged-in user, as does an empty or missing id.
        UserDetails userDetails = database.getUserDetails();
        String userId = "0";
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        }
        // In the tcs login flow the login panel replaces the map. A logged-out user sees the login
        // button; for a logged-in one the zone is looked up again from the evrivo_lat and
        // evrivo_long saved by handleLocation.
        if (referrer.contains("splogin") && referrer.contains("tcs")) {
            loginLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);
            tcsTextView.setText("Northwind");
            if (userId.equals("0")) {
                loginButton.setVisibility(View.VISIBLE);
                tcsMessage.setText(R.string.login_to_read_magazine);
            } else {
                restoreSavedLocation(UserPrefs.getInstance(context).getStringPref("evrivo_lat"), UserPrefs.getInstance(context).getStringPref("evrivo_long"));
            }
            turnOnButton.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        }
        magazinesIcon.setOnClickListener(v -> {

            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Engagement", "SRZ - Magazine icon");
            map.put("Page", "SRZ Page");
            map.put("Landing Page", landingPage);
            AppUtils.trackEngagement(context, map);
            // In the tcs login flow magazines open only for a logged-in user; otherwise a toast
            // asks for login.
            if (referrer.contains("splogin") && referrer.contains("tcs") && (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))) {
                if (activity != null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.please_Login_continue), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (listener != null) {
                    listener.openMagazines();
                }
            }
        });
        menuIcon.setOnClickListener(v -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Engagement", "SRZ - Hamburger");
            map.put("Page", "SRZ Page");
            map.put("Landing Page", landingPage);
            AppUtils.trackEngagement(context, map);
            if (listener != null) {
                listener.openMenu();
            }
        });
        // One page-view event per created view.
        HashMap<String, String> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "SRZ Page");
        AppUtils.trackPageView(getActivity(), map);
        return rootView;
    }

    /**
     * Clears markers and destroys the MapView; nulling mapView makes onLowMemory and onPause skip
     * it. An app_exit event is logged when the process is no longer in the foreground.
     */
    @Override
    public void onDestroyView() {
        if (googleMap != null) {
            googleMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = null;
        if (isAppInBackground()) {
            trackPermissionEvent("app_exit", "action");
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Tapping an info window only closes it. The marker-click handler installs MarkerInfoAdapter
     * and returns false, so the default click behavior still centers the marker and opens the
     * window that adapter builds.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        this.googleMap.setOnInfoWindowClickListener(marker -> marker.hideInfoWindow());
        this.googleMap.setOnCameraChangeListener(createCameraListener());
        this.googleMap.setOnMarkerClickListener(marker -> {
            map.setInfoWindowAdapter(new MarkerInfoAdapter(this));
            return false;
        });

    }

    /**
     * Undoes an active type filter, hides the filter banner and sets dataLoaded to true, so the
     * filter no longer counts as active.
     */
    @Override
    public void onPause() {
        super.onPause();
        // When the saved list is empty the filter state is not restored here, though dataLoaded
        // still becomes true below.
        if (!dataLoaded && !allGeoData.isEmpty()) {
            isAvailable();
        }
        dataLoaded = true;
        filterLayout.setVisibility(View.GONE);
        closeFilterButton.setVisibility(View.GONE);
        if (mapView != null) {
            mapView.onPause();
        }
        // Logs page duration for the maps screen.
        UtilsKt.trackPageDurationBasic(requireContext(), "page_view", userDetails, null, AppConstants.screenName, true, "maps");
    }

    /**
     * Handles request code 0 from checkLocationPermission. A grant logs analytics, then either
     * fetches the fix and shows the map when GPS is on, or asks for the settings change. A denial
     * with results stores permission_req as "do_not_show", which stops the button and
     * setMenuVisibility from asking again. An empty result array comes from an interrupted request
     * and only logs analytics.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionDebug", "onRequestPermissionsResult called with requestCode: " + requestCode);

        if (requestCode == 0) {
            Log.d("PermissionDebug", "Checking permission grant result...");

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("PermissionDebug", "Permission granted");
                trackLocationSignal(true);
                trackPermissionEvent("allow", "action");
                HashMap<String,String> map = new HashMap<>();
                map.put("OS","Android");
                map.put("Engagement","SRZ - Allow");
                map.put("Landing Page",landingPage);
                map.put("Page","SRZ Page");
                AppUtils.trackEngagement(context,map);

                LocationManager mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean providersEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.d("PermissionDebug", "GPS status: " + providersEnabled);

                if (providersEnabled) {
                    Log.d("PermissionDebug", "GPS is enabled. Getting current location...");
                    fetchLastLocation();
                    progressBar.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.VISIBLE);
                    failureLayout.setVisibility(View.GONE);
                    turnOnButton.setVisibility(View.GONE);
                } else {
                    Log.d("PermissionDebug", "GPS is disabled. Requesting to enable it...");
                    requestLocationSettings();
                    failureLayout.setVisibility(View.VISIBLE);
                    turnOnButton.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                }

            } else {
                if (grantResults.length > 0) {
                    Log.d("PermissionDebug", "Permission denied (normal denial). Hiding map, showing permissionDisable");
                    UserPrefs.getInstance(getActivity()).putStringValue("permission_req", "do_not_show");
                    permissionDisabledLayout.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                } else {
                    trackLocationSignal(false);
                    Log.d("PermissionDebug", "Permission denied (don't ask again or unknown case)");
                    trackPermissionEvent("dont_allow", "action");

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // User denied but did not choose "don't ask again"
                        Log.d("PermissionDebug", "User denied permission (but not permanently)");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Engagement", "SRZ - Deny");
                        map.put("Landing Page", landingPage);
                        map.put("Page", "SRZ Page");
                        AppUtils.trackEngagement(context, map);

                    } else {
                        // User ticked "Don't ask again"
                        Log.d("PermissionDebug", "User denied permission permanently (Don't ask again)");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Engagement", "SRZ - Don't ask again");
                        map.put("Landing Page", landingPage);
                        map.put("Page", "SRZ Page");
                        AppUtils.trackEngagement(context, map);
                    }
                }
            }


        } else {
            Log.d("PermissionDebug", "Unknown request code: " + requestCode);
        }
    }

    /**
     * Forwards resume to the MapView and logs a page view. Outside the tcs and splogin flows, a
     * held permission hides the disabled panel; on API 24 and up it also starts enableLocation
     * while firstLaunch is true. The badge count is refreshed on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        UserPrefs.getInstance(requireContext()).setEventSection(AppConstants.screenName);
        UtilsKt.trackEventBasic(requireContext(), "page_view", userDetails, null, AppConstants.screenName, true, "maps");

        if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionDisabledLayout.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && firstLaunch) {
                    enableLocation();
                }
            }
        }
        updateNotificationCount();
    }

    /**
     * Shows how many notifications the database counts as unread at the current time, given in
     * epoch seconds as a string. 57 shows "57", 100 shows "100", 101 or more shows "100+", and 0
     * hides the badge.
     */
    private void updateNotificationCount() {
        if (getActivity() == null || getActivity().isFinishing()) return; // Prevent crash
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        String currentTime = String.valueOf(currentTimeSeconds);
        // get count from db
        int totalCount = database.countUnreadNotifications(currentTime);

        String countText = totalCount + "";
        if (totalCount > 0) {
            if (totalCount > 100) {
                countText = "100+";
            }
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(countText);
        } else {
            notificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * apiClient connects here and disconnects in onStop; a successful connection calls
     * onConnected.
     */
    @Override
    public void onStart() {
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Pagers call this when this page becomes current. Once the view exists, and outside the tcs
     * and splogin flows, a visible page asks for permission while permission_req is still empty;
     * otherwise it shows the permission-disabled panel.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible && this.menuReady && !referrer.contains("tcs") && !referrer.contains("splogin")) {
            if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "")
                    .equalsIgnoreCase("")) {
                checkLocationPermission();
            } else {
                permissionDisabledLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * androidx calls this overload from inside Fragment.onAttach(Context) when the host is an
     * Activity, so it runs during the other override's super call. The host becomes smartReader
     * only when it implements StartReadingListener.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof GeofenceDialogFragment.StartReadingListener) {
            this.smartReader = ((GeofenceDialogFragment.StartReadingListener) activity);
        }
    }

    /**
     * Implemented by the host activity. onAttach picks it up only when the host implements it, and
     * every call site checks for null.
     */
    public interface EvriVoListener {
        void openMagazines();

        void onArrivalNotify(String message, String iconUrl, String arrivalOrDeparture);

        void openMenu();
    }

}
