/*
 * Shows a map of reading zones around the user and records the zone the user is in. Once location
 * permission and GPS are available, the last fused location from a GoogleApiClient goes to
 * GeoFenceTask as an "Arrival". A matched zone gets a green marker, its details are saved in
 * UserPrefs under evrivo_* keys, and a notification and host alert follow; all other zones are
 * then fetched and drawn as red markers fitted into view. googleMap, currentLibId, geoModel and
 * the current coordinates are shared between the arrival handler, the zone loader and the marker
 * info window. A referrer containing "tcs" or "splogin" switches to a login flow that skips the
 * permission and GPS screens and reuses saved coordinates.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;
import com.onradar.sdk.Radar;
import com.talvarex.evrorex.geofencing.mylocation.GeoModel;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.GeoFenceTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own Play services connection callback and map-ready callback. The host activity
 * may also implement MapViewCallbacks and GeofenceDialogFragment.StartReadingListener to receive
 * zone events.
 */
public class MapViewFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    // UI Components
    private MapView mapView;
    /**
     * Assigned by both map-ready callbacks and null until one of them runs, so marker and camera
     * code that can run earlier checks it first.
     */
    private GoogleMap googleMap;
    private Button turnOnLocationButton;
    private Button locationPermissionButton;
    private Button loginButton;

    /**
     * The map, failure (GPS off), permission-disabled, add-zone and login panels are shown one at
     * a time by toggling visibility in the methods below.
     */
    private RelativeLayout failureLayout;
    private RelativeLayout permissionDisabledLayout;
    private RelativeLayout addEvriVoLayout;
    private RelativeLayout loginLayout;

    private FrameLayout smartReadMapLayout;
    private TextView loginSmartTcsText;
    private TextView loginSmartText;
    private ImageView openMagazinesImage;
    private ImageView openMenuImage;

    // Location & API
    private GoogleApiClient apiClient;
    /**
     * Last fused location read in fetchLastLocation; null when Play services had no cached fix.
     */
    private Location lastLocation;

    /**
     * Applied by the location-layer map callback when it is non-null at the moment the map becomes
     * ready.
     */
    private CameraUpdate pendingCameraUpdate;

    /**
     * Written by the background fetch in loadGeoFences and read by the marker info window; stays
     * null until a fetch returns a body.
     */
    private GeoModel geoModel;
    /**
     * Opened in onCreateView if it is closed, before the user details are read from it.
     */
    private MagazineDatabase dbHelper;

    ArrayList<HashMap<String, String>> locationList = new ArrayList<>();

    /**
     * Application context taken in onAttach; it outlives the activity and is used for preferences,
     * analytics and the notification.
     */
    private static Context appContext;
    private Activity hostActivity;

    /**
     * Copied from the last fused location; the info window measures marker distances from this
     * point, and both values stay 0.0 until a fix arrives.
     */
    private double currentLatitude;
    private double currentLongitude;
    /**
     * lib_id of the zone the user was last matched to, or empty if none. loadGeoFences skips this
     * zone so it is not drawn a second time in red, and the info window colours its card green.
     */
    private String currentLibId = "";
    /**
     * Read from the "referral" shared preferences in onCreateView; the substrings "tcs" and
     * "splogin" select the login flow throughout the class.
     */
    private String referrer = "";

    /**
     * A value of "1" centres the failure panel horizontally; any other value centres it
     * vertically.
     */
    private String screenType;
    /**
     * Implemented by the host activity; onGeoFenceAlert receives a message, an icon URL and the
     * trigger type ("Arrival" or "Departure").
     */
    public interface MapViewCallbacks {
        void onGeoFenceAlert(String message, String iconUrl, String actionType);
        void onOpenMagazines();
        void onOpenMenu();
    }

    /**
     * Null when the host does not implement MapViewCallbacks, so every call site checks it.
     */
    private MapViewCallbacks callbacks;

    /**
     * When true, onResume refreshes the location state. The settings-dialog result sets it false
     * so that returning from the dialog does not run the check again; the turn-on button sets it
     * true again.
     */
    private boolean shouldAutoLocate = true;
    /**
     * setMenuVisibility can run before the views exist, so it does nothing until this is set at
     * the end of view setup.
     */
    private boolean viewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
        appContext = context.getApplicationContext();
        if (context instanceof MapViewCallbacks) {
            callbacks = (MapViewCallbacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_fragment, container, false);

        referrer = getContext().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer", "");

        mapView = (MapView) rootView.findViewById(R.id.mapView);
        // No saved state is passed to the MapView, so it always starts fresh.
        mapView.onCreate(null);
        turnOnLocationButton = (Button) rootView.findViewById(R.id.smartturnon_location);

        failureLayout = (RelativeLayout) rootView.findViewById(R.id.failurelayout);
        smartReadMapLayout = (FrameLayout) rootView.findViewById(R.id.smartread_map);
        locationPermissionButton = (Button) rootView.findViewById(R.id.locationpermission_on);
        permissionDisabledLayout = (RelativeLayout) rootView.findViewById(R.id.locationpermission_disable);
        addEvriVoLayout = (RelativeLayout) rootView.findViewById(R.id.addsmart_zone);
        loginButton = (Button) rootView.findViewById(R.id.loginbutton);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.loginlayout);
        openMagazinesImage = (ImageView) rootView.findViewById(R.id.img_open_magazines);
        openMenuImage = (ImageView) rootView.findViewById(R.id.img_open_menu);
        loginSmartTcsText = (TextView) rootView.findViewById(R.id.login_smart_tcs);
        loginSmartText = (TextView) rootView.findViewById(R.id.login_smart);

        mapView.onResume();

        screenType = getResources().getString(R.string.screen_type);
        dbHelper = new MagazineDatabase(getContext());

        // getUserDetails is called on this helper further down, which requires the database to be
        // open.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }

        try {
            MapsInitializer.initialize(hostActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers the case where onAttach did not set the activity; the permission checks in the
        // map callback need it.
        if (hostActivity == null) {
            hostActivity = getActivity();
        }

        // Registers this fragment's onMapReady, which installs the marker and info-window
        // listeners; the second registration below only turns on the my-location layer.
        mapView.getMapAsync(this);

        // Enables the my-location layer once a location permission is granted
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without either location permission the blue-dot layer cannot be enabled, so
                    // this callback stops here; googleMap is already assigned.
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                if (pendingCameraUpdate != null) {
                    googleMap.moveCamera(pendingCameraUpdate);
                }
            }
        });

        // Connected in onStart and disconnected in onStop; onConnected is where the first location
        // read happens.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        turnOnLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables auto-locate before the settings check, whose system dialog reports
                // back with request code 1010.
                shouldAutoLocate = true;
                checkLocationSettings();
            }
        });

        locationPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "SRZ - Turn On Location");
                eventMap.put("Type", "SRZ Page");
                eventMap.put("Page", "SRZ Page");
                AppUtils.trackEngagement(appContext, eventMap);
                // Opens this app's system settings page, where the user can grant a permission
                // that the runtime dialog can no longer ask for; onResume hides the permission
                // panel once it is granted.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri packageUri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(packageUri);
                startActivity(intent);
            }
        });

        addEvriVoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("url", "https://www.reader-app.example/smartreadingzone/enquiry/magapp");
                startActivity(intent);
            }
        });

        if (screenType.equals("1")) {
            // The failure panel's RelativeLayout params are changed in place and reassigned so the
            // new centring rule takes effect.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            failureLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            failureLayout.setLayoutParams(params);
        }

        viewCreated = true;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginNewActivity.class);
                // Request code 111; onActivityResult reads optional "latitude" and "longitude"
                // extras from the login result and runs the arrival flow with them.
                startActivityForResult(intent, 111);
            }
        });

        // A null user, a null or empty id and the id "0" all leave userId as "0", which means
        // nobody is logged in.
        UserDetails user = dbHelper.getUserDetails();
        String userId = "0";
        if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equals("0")) {
            userId = user.getUserID();
        }

        // The login flow needs both substrings here, while the checks elsewhere stop the normal
        // flow on either one alone.
        if (referrer.contains("splogin") && referrer.contains("tcs")) {
            loginLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);
            loginSmartText.setText("ExampleCorp");
            if (userId == "0") {
                loginButton.setVisibility(View.VISIBLE);
                loginSmartTcsText.setText(R.string.login_to_read_magazine);
            } else {
                // Reuses the coordinates the last arrival stored in evrivo_lat and evrivo_long;
                // onEvriVoLocation shows the no-subscription text when either value is null.
                onEvriVoLocation(UserPrefs.getInstance(appContext).getStringPref("evrivo_lat"),
                        UserPrefs.getInstance(appContext).getStringPref("evrivo_long"));
            }
            // The login flow shows only the login panel, so the permission, map and add-zone views
            // are hidden.
            locationPermissionButton.setVisibility(View.GONE);
            smartReadMapLayout.setVisibility(View.GONE);
            addEvriVoLayout.setVisibility(View.GONE);
        }

        openMagazinesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onOpenMagazines();
                }
            }
        });

        openMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Action", "SRZ - Hamburger");
                eventMap.put("Page", "SRZ Page");
                eventMap.put("Type", "Hamburger Page");
                AppUtils.trackEngagement(appContext, eventMap);
                if (callbacks != null) {
                    callbacks.onOpenMenu();
                }
            }
        });

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && viewCreated && !referrer.contains("tcs") && !referrer.contains("splogin")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                updateLocationState();
            } else {
                String permissionStatus = UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "");
                if (permissionStatus.equalsIgnoreCase("")) {
                    requestLocationPermission();
                } else {
                    permissionDisabledLayout.setVisibility(View.VISIBLE);
                    smartReadMapLayout.setVisibility(View.GONE);
                    addEvriVoLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        if (activity instanceof GeofenceDialogFragment.StartReadingListener) {
            dialogListener = (GeofenceDialogFragment.StartReadingListener) activity;
        }
    }

    /**
     * Returns early before attachment and in the login flow. Only the GPS provider is checked:
     * when it is on, the last location is read and the map shown; when it is off, the failure
     * panel with the turn-on button is shown.
     */
    public void updateLocationState() {
        if (hostActivity == null || referrer.contains("tcs") || referrer.contains("splogin")) {
            return;
        }
        LocationManager lm = (LocationManager) hostActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGpsEnabled) {
            fetchLastLocation();
            smartReadMapLayout.setVisibility(View.VISIBLE);
            addEvriVoLayout.setVisibility(View.GONE);
            failureLayout.setVisibility(View.GONE);
            locationPermissionButton.setVisibility(View.GONE);
        } else {
            failureLayout.setVisibility(View.VISIBLE);
            locationPermissionButton.setVisibility(View.GONE);
            smartReadMapLayout.setVisibility(View.GONE);
            addEvriVoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The MapView must get its lifecycle calls from the fragment; the login flow needs nothing
        // else on resume.
        super.onResume();
        mapView.onResume();
        if (referrer.contains("splogin") || referrer.contains("tcs")) {
            return;
        }
        // Hides the permission panel once the user grants the permission, for example after coming
        // back from the app settings page.
        if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionDisabledLayout.setVisibility(View.GONE);
        }
        // Only on API levels above M, and only while shouldAutoLocate is still true, the location
        // state is refreshed on every resume.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (shouldAutoLocate) {
                updateLocationState();
            }
        }
    }

    @Override
    public void onStart() {
        // Paired with the disconnect in onStop; a successful connection calls onConnected, which
        // reads the location.
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        googleMap = map;

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });

        map.setOnCameraChangeListener(createCameraListener());

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    @SuppressLint("ResourceAsColor")
                    public View getInfoWindow(Marker marker) {
                        marker.getPosition();
                        String markerTitle = marker.getTitle();
                        // The tag is the index given when the marker was added (its list index in
                        // loadGeoFences, 0 for the green arrival marker). It is then replaced by
                        // the first geoModel entry with the same name. For example, a green marker
                        // tagged 0 titled like entry 3 resolves to 3. If no name matches, the tag
                        // is used as the index.
                        int geoModelIndex = (Integer) marker.getTag();
                        if (geoModel != null) {
                            for (int i = 0; i < geoModel.getData().size(); i++) {
                                if (geoModel.getData().get(i).getLoc_name().equals(markerTitle)) {
                                    geoModelIndex = i;
                                    break;
                                }
                            }
                        }
                        // Inflated fresh for every info window; the Maps API draws the returned
                        // view as a static image.
                        View view = getActivity().getLayoutInflater().inflate(R.layout.markerlayout, null);
                        CardView cardView = (CardView) view.findViewById(R.id.markerlayout_card);
                        TextView nameText = (TextView) view.findViewById(R.id.locationname);
                        TextView addressText = (TextView) view.findViewById(R.id.locationaddress);
                        TextView distanceText = (TextView) view.findViewById(R.id.locationdistance);

                        if (geoModel != null) {
                            nameText.setText(geoModel.getData().get(geoModelIndex).getLoc_name());
                            addressText.setText(geoModel.getData().get(geoModelIndex).getDescription());

                            // The zone the user was matched to gets a green card; every other zone
                            // uses the default card colour.
                            if (currentLibId.equals(geoModel.getData().get(geoModelIndex).getLib_id())) {
                                cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
                            } else {
                                cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.smart_readfab));
                            }

                            Location currentLocation = new Location("");
                            Location targetLocation = new Location("");
                            currentLocation.setLatitude(currentLatitude);
                            currentLocation.setLongitude(currentLongitude);
                            targetLocation.setLatitude(Double.valueOf(geoModel.getData().get(geoModelIndex).getLat()));
                            targetLocation.setLongitude(Double.valueOf(geoModel.getData().get(geoModelIndex).getLng()));

                            // distanceTo returns metres from the last fix to the zone.
                            double distanceBetween = currentLocation.distanceTo(targetLocation);
                            // A distance of 1234.5678 m rounds to 1234.57; 1.23457 km truncates to
                            // 1, which is above 0, so Math.round(123.457) = 123 and the card shows
                            // "1.23 km". A distance of 845.129 m gives 0 whole km and shows
                            // "845.13 meters".
                            double roundedDistance = roundDistance(distanceBetween, 2);
                            double distKm = roundedDistance / 1000;
                            if ((int) distKm > 0) {
                                double roundedKm = Math.round(distKm * 100);
                                distanceText.setText(getResources().getString(R.string.location_distance) +
                                        ": " + String.valueOf(roundedKm / 100) + " km");
                            } else {
                                distanceText.setText(getResources().getString(R.string.location_distance) +
                                        ": " + String.valueOf(roundedDistance) + " meters");
                            }
                        }
                        return view;
                    }

                    // BigDecimal takes the exact binary value of the double and rounds it half-up
                    // to the given number of places; a negative place count throws.
                    public double roundDistance(double value, int decimalPlaces) {
                        if (decimalPlaces < 0) throw new IllegalArgumentException();
                        BigDecimal bd = new BigDecimal(value);
                        bd = bd.setScale(decimalPlaces, RoundingMode.HALF_UP);
                        return bd.doubleValue();
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                return false;
            }
        });
    }

    private void requestLocationPermission() {
        // Both branches send the same request with code 0, which onRequestPermissionsResult
        // handles. If permission is already held and the fragment is attached, the GPS state is
        // checked instead.
        if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        } else {
            if (isAdded()) {
                updateLocationState();
            }
        }
    }

    private void loadGeoFences() {
        // Runs on the thread pool executor rather than the default serial one. doInBackground
        // makes a blocking Retrofit call, and onPostExecute draws the result on the main thread.
        AsyncTask<Void, Void, GeoModel> geoFenceTask = new AsyncTask<Void, Void, GeoModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected GeoModel fetchGeoFences(Void... voids) {
                // The shared field is cleared first, so a failed call or an empty response body
                // leaves it null and the result callback does nothing.
                geoModel = null;
                try {
                    Call<GeoModel> call = ApiClient.getApiService().getAllGeoFence();
                    Response<GeoModel> response = call.execute();
                    geoModel = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return geoModel;
            }

            @Override
            protected GeoModel doInBackground(Void... voids) {
                return fetchGeoFences(voids);
            }

            @Override
            protected void onPostExecute(GeoModel result) {
                onGeoFenceLoaded(result);
            }

            protected void onGeoFenceLoaded(GeoModel result) {
                super.onPostExecute(result);
                // A result can arrive after the fragment is detached, when getResources would
                // fail, so nothing is drawn then.
                if (!isAdded()) {
                    return;
                }
                if (result == null) {
                    return;
                }

                Boolean hasMatch = false;
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // The marker icon is made into a bitmap once and shared by all the red markers.
                Drawable drawable = getResources().getDrawable(R.drawable.redbook_img);
                BitmapDescriptor bitmapDescriptor = toBitmapDescriptor(drawable);

                for (int i = 0; i < result.getData().size(); i++) {
                    // Skips the zone matched on arrival and any zone without coordinates. Each
                    // marker's tag is its index in this list, which the info window uses to look
                    // up the entry.
                    if (!currentLibId.equals(result.getData().get(i).getLib_id())) {
                        if (result.getData().get(i).getLat() != null && result.getData().get(i).getLng() != null) {
                            if (googleMap != null) {
                                LatLng position = new LatLng(Double.valueOf(result.getData().get(i).getLat()), Double.valueOf(result.getData().get(i).getLng()));
                                googleMap.addMarker(new MarkerOptions().position(position).icon(bitmapDescriptor).title(result.getData().get(i).getLoc_name())).setTag(i);
                                hasMatch = true;
                                boundsBuilder.include(position);
                            }
                        }
                    }
                }

                // The camera moves only if at least one marker was added; building empty bounds
                // would throw. The padding is 10% of the screen width, so 1080 px gives 108 px.
                // Passing explicit width and height lets newLatLngBounds be used before the map
                // has been laid out.
                if (hasMatch) {
                    LatLngBounds bounds = boundsBuilder.build();
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    int paddingPixels = (int) (screenWidth * 0.10);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, paddingPixels));
                }
            }
        };
        geoFenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private BitmapDescriptor toBitmapDescriptor(Drawable drawable) {
        // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap for the marker icon;
        // createBitmap throws if the drawable reports no intrinsic size (-1).
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (referrer.contains("splogin") || referrer.contains("tcs")) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateLocationState();
        } else {
            if (getActivity() == null
                    || ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fetchLastLocation();
            }
        }
    }

    /**
     * Returns a listener whose camera-change handler does nothing.
     */
    public GoogleMap.OnCameraChangeListener createCameraListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        };
    }

    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        if (googleMap != null) {
            googleMap.clear();
        }
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            currentLongitude = lastLocation.getLongitude();
            currentLatitude = lastLocation.getLatitude();
            lastLocation.getAltitude();
            handleArrival(lastLocation);
        }
    }

    /**
     * Sends the location to GeoFenceTask with the trigger "Arrival"; onGeoModelReceived gets the
     * matching zones, and the first entry is treated as the zone the user is in.
     */
    public void handleArrival(final Location location) {
        new GeoFenceTask(getContext(), location, "Arrival") {
            @Override
            public void onGeoModelReceived(GeoModel result) {
                if (result != null && result.getData().size() > 0) {
                    try {
                        UserPrefs.getInstance(MapViewFragment.this.getContext()).getStringWithDefault("evrivo_passcode", "");
                        Drawable drawable = MapViewFragment.this.getResources().getDrawable(R.drawable.green_location);
                        BitmapDescriptor bitmapDescriptor = toBitmapDescriptor(drawable);
                        LatLng position = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
                        // The green marker gets tag 0, so its info window finds its entry by
                        // matching the title.
                        googleMap.addMarker(new MarkerOptions().position(position).icon(bitmapDescriptor).title(result.getData().get(0).getLoc_name())).setTag(0);
                        // Must be set before loadGeoFences so that zone is left out of the red
                        // markers.
                        currentLibId = result.getData().get(0).getLib_id();
                        UserPrefs.getInstance(MapViewFragment.this.getContext()).getStringPref("evrivo_name");
                        loadGeoFences();

                        GregorianCalendar calendar = new GregorianCalendar();
                        // Expiry is now plus time_access seconds, stored as epoch seconds; "3600"
                        // means one hour from now. A non-numeric value throws here, and the catch
                        // skips every later preference write and the notification.
                        calendar.add(Calendar.SECOND, Integer.valueOf(result.getData().get(0).getTime_access()));
                        long expiryTime = calendar.getTimeInMillis() / 1000;

                        // Outside the login flow only the validity time is stored; inside it only
                        // tcs_lib_id is stored.
                        if (referrer.contains("tcs") && referrer.contains("splogin")) {
                            UserPrefs.getInstance(appContext).putString("tcs_lib_id", currentLibId);
                        }

                        if (!referrer.contains("tcs") && !referrer.contains("splogin")) {
                            UserPrefs.getInstance(appContext).putLong("evrivo_valdity", expiryTime);
                        }

                        UserPrefs.getInstance(appContext).putString("evrivo_thanks_msg", result.getData().get(0).getThankmsg());
                        UserPrefs.getInstance(appContext).putString("evrivo_lat", String.valueOf(location.getLatitude()));
                        UserPrefs.getInstance(appContext).putString("evrivo_long", String.valueOf(location.getLongitude()));
                        UserPrefs.getInstance(appContext).putString("evrivo_libId", result.getData().get(0).getLib_id());
                        UserPrefs.getInstance(appContext).putString("evrivo_banner", result.getData().get(0).getImage_url());

                        // The previous zone name must be copied to evrivo_lastlocation_name
                        // before evrivo_name is overwritten on the next lines.
                        String lastLocationName = UserPrefs.getInstance(appContext).getStringWithDefault("evrivo_name", "");
                        UserPrefs.getInstance(appContext).putString("evrivo_lastlocation_name", lastLocationName);
                        UserPrefs.getInstance(appContext).putString("evrivo_name", result.getData().get(0).getLoc_name());
                        UserPrefs.getInstance(appContext).putString("evrivo_accesstype", result.getData().get(0).getAccess_type());
                        UserPrefs.getInstance(appContext).putString("evrivo_passcode", result.getData().get(0).getPasscode());
                        UserPrefs.getInstance(appContext).putString("evrivo_starttime", result.getData().get(0).getStart_time());
                        UserPrefs.getInstance(appContext).putString("evrivo_endtime", result.getData().get(0).getEnd_time());
                        UserPrefs.getInstance(appContext).putString("evrivo_icon", result.getData().get(0).getIcon_url());
                        UserPrefs.getInstance(MapViewFragment.this.getContext()).putString("evrivo_welcome", result.getData().get(0).getWelcome());

                        // Runs after every evrivo_* preference is written, so anything opened
                        // from the notification or alert sees the new zone.
                        showGeoFenceNotification(appContext, result, "Arrival");

                        // In the login flow, reading starts directly through the host's listener.
                        if (referrer.contains("splogin") && referrer.contains("tcs")) {
                            if (dialogListener != null) {
                                dialogListener.startReading();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even if the try block failed, so the camera still centres on the user
                    // at street-level zoom 15.
                    LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));
                } else {
                    // In the login flow no match means no subscription; otherwise the map centres
                    // on the user and shows all zones.
                    if (referrer.contains("splogin") && referrer.contains("tcs")) {
                        loginSmartTcsText.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        loginSmartTcsText.setText(R.string.no_subscription_available);
                    } else {
                        LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                        if (googleMap != null) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));
                        }
                        loadGeoFences();
                    }
                }
            }
        };
    }

    /**
     * Rebuilds and reconnects the client, so its onConnected reads the location again, and asks
     * Play services whether a high-accuracy request (10 s interval, 5 s fastest) can be met. The
     * request is used only for this check. setAlwaysShow(true) shows the dialog without a "never"
     * choice.
     */
    private void checkLocationSettings() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // The check waits on the PendingResult until the new client has connected.
        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        pendingResult.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleSettingsResult((LocationSettingsResult) result);
            }

            public void handleSettingsResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    // On success nothing more happens here; the location is read through
                    // onConnected.
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("@@@@", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            if (isAdded()) {
                                // Opens the system dialog that turns location on; its outcome
                                // arrives in onActivityResult with request code 1010. Nothing is
                                // started once the fragment is detached.
                                MapViewFragment.this.startIntentSenderForResult(status.getResolution().getIntentSender(),
                                        1010, null, 0, 0, 0, null);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                break;
            case 1010:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        shouldAutoLocate = false;
                        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (isGpsEnabled) {
                            // Radar tracking starts only when GPS is now on and AppUtils allows
                            // tracking.
                            Radar.initialize(hostActivity);
                            if (AppUtils.shouldTrackLocation(getContext())) {
                                Radar.startTracking();
                            }
                        }
                        smartReadMapLayout.setVisibility(View.VISIBLE);
                        addEvriVoLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        // Waits 3000 ms on the main thread before reading the last location,
                        // because a location service that was just turned on may not have a cached
                        // fix yet.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchLastLocation();
                            }
                        }, 3000);
                        break;
                    case Activity.RESULT_CANCELED:
                        // A declined dialog brings back the failure panel with its turn-on button.
                        shouldAutoLocate = false;
                        addEvriVoLayout.setVisibility(View.GONE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                return;
        }
        if (data != null) {
            String latStr = data.getStringExtra("latitude");
            String lngStr = data.getStringExtra("longitude");
            Location location = new Location("");
            // Both extras must be present; Double.valueOf throws on text that is not a number.
            if (latStr != null && lngStr != null) {
                location.setLatitude(Double.valueOf(latStr));
                location.setLongitude(Double.valueOf(lngStr));
                loginLayout.setVisibility(View.GONE);
                handleArrival(location);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Action", "SRZ - Allow");
                    eventMap.put("Type", "SRZ Page");
                    eventMap.put("Page", "SRZ Page");
                    AppUtils.trackEngagement(appContext, eventMap);
                    LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsEnabled) {
                        checkLocationSettings();
                        failureLayout.setVisibility(View.VISIBLE);
                        locationPermissionButton.setVisibility(View.GONE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        addEvriVoLayout.setVisibility(View.GONE);
                        return;
                    }
                    Radar.initialize(hostActivity);
                    if (AppUtils.shouldTrackLocation(getContext())) {
                        Radar.startTracking();
                    }
                    fetchLastLocation();
                    smartReadMapLayout.setVisibility(View.VISIBLE);
                    addEvriVoLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                    locationPermissionButton.setVisibility(View.GONE);
                    return;
                } else {
                    // After a denial, a true rationale result means a plain deny and false means
                    // "don't ask again". Both store "deny", which makes setMenuVisibility show the
                    // permission panel instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Action", "SRZ - Deny");
                        eventMap.put("Type", "SRZ Page");
                        eventMap.put("Page", "SRZ Page");
                        AppUtils.trackEngagement(appContext, eventMap);
                        UserPrefs.getInstance(getActivity()).putString("permission_req", "deny");
                    } else {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Action", "SRZ - Don't ask again");
                        eventMap.put("Type", "SRZ Page");
                        eventMap.put("Page", "SRZ Page");
                        AppUtils.trackEngagement(appContext, eventMap);
                        UserPrefs.getInstance(getActivity()).putString("permission_req", "deny");
                    }
                    permissionDisabledLayout.setVisibility(View.VISIBLE);
                    smartReadMapLayout.setVisibility(View.GONE);
                    addEvriVoLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                    return;
                }
        }
    }

    /**
     * Set only in onAttach(Activity); null when the host does not implement StartReadingListener.
     */
    private GeofenceDialogFragment.StartReadingListener dialogListener;

    /**
     * Builds a notification for the first zone in geoModel. Its intent opens HomeActivity with the
     * welcome text (Arrival) or thank-you text (Departure) and the icon URL. The host alert is
     * shown alongside it, or on its own in the login flow.
     */
    public void showGeoFenceNotification(Context context, GeoModel geoModel, String triggerType) {
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.putExtra("isGeoFence", true);
        if (triggerType.equals("Arrival")) {
            notificationIntent.putExtra("title", geoModel.getData().get(0).getWelcome());
        } else if (triggerType.equals("Departure")) {
            notificationIntent.putExtra("title", geoModel.getData().get(0).getThankmsg());
        }
        notificationIntent.putExtra("imageUrl", geoModel.getData().get(0).getIcon_url());
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and gives it the
        // intent rather than creating a second one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras become those of the latest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        new androidx.core.app.NotificationCompat.Builder(context);
        Notification notification;
        // Up to API 23 the notification has an explicit content title; above that it has none.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            notification = new androidx.core.app.NotificationCompat.Builder(context).setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0L)
                    .setContentTitle((CharSequence) "ReaderApp")
                    .setAutoCancel(true)
                    .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(geoModel.getData().get(0).getNotification()))
                    .setContentText(geoModel.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        } else {
            notification = new androidx.core.app.NotificationCompat.Builder(context).setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0L)
                    .setAutoCancel(true)
                    .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(geoModel.getData().get(0).getNotification()))
                    .setContentText(geoModel.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        }

        isAppInForeground(context);
        // Defaults to true; after an Arrival it is set to false, so later arrivals show no
        // notification and no alert until the flag is set back to true.
        boolean notificationEnabled = UserPrefs.getInstance(appContext).getBoolean("evrivo_notification", true);
        UserPrefs.getInstance(appContext).getStringWithDefault("evrivo_name", "");
        UserPrefs.getInstance(appContext).getStringPref("evrivo_name");

        if (notificationEnabled) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
                // The id comes from the current time truncated to int, so successive notifications
                // normally get different ids and do not replace each other. In the login flow the
                // notification is skipped but the alert below still fires.
                notificationManager.notify("=RadarReceiver", (int) System.currentTimeMillis(), notification);
            }
            if (triggerType.equals("Arrival")) {
                UserPrefs.getInstance(appContext).putBoolean("evrivo_notification", false);
            }
            if (callbacks != null) {
                if (triggerType.equals("Arrival")) {
                    callbacks.onGeoFenceAlert(geoModel.getData().get(0).getWelcome(), geoModel.getData().get(0).getIcon_url(), triggerType);
                } else if (triggerType.equals("Departure")) {
                    callbacks.onGeoFenceAlert(geoModel.getData().get(0).getThankmsg(), geoModel.getData().get(0).getIcon_url(), triggerType);
                }
            }
        }
    }

    /**
     * Returns true when a process named after this package is running with foreground importance,
     * and false when the process list is null or has no such entry.
     */
    private boolean isAppInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes coordinates as strings, such as the saved evrivo_lat and evrivo_long, and runs the
     * arrival flow; a null value shows the no-subscription message instead. Malformed numbers make
     * Double.valueOf throw.
     */
    public void onEvriVoLocation(String latitude, String longitude) {
        Location location = new Location("");
        if (latitude != null && longitude != null) {
            location.setLatitude(Double.valueOf(latitude));
            location.setLongitude(Double.valueOf(longitude));
            loginLayout.setVisibility(View.GONE);
            handleArrival(location);
        } else {
            loginSmartTcsText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            loginSmartTcsText.setText(getResources().getString(R.string.no_subscription_available));
        }
    }
}
