/*
 * Shows a map screen that reads the device's last known location once location permission and the
 * GPS provider are both available. It asks a geofence task whether that point lies inside a zone,
 * then marks that zone and the other known zones on a Google map. Lifecycle callbacks drive the
 * flow: onCreateView picks which overlay layout is visible, onStart connects the Google API
 * client, and its onConnected leads to fetchLastLocation. Permission answers arrive through
 * onRequestPermissionsResult, and location-settings and login answers arrive through
 * onActivityResult. A referrer containing both "tcs" and "splogin" switches to a login path that
 * checks a saved location instead of a live one. On a zone hit, checkGeoFence stores the zone's
 * details in UserPrefs, posts a notification and reports the event to the host's Callbacks.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.Manifest;
import android.Manifest.permission;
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
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.app.NotificationCompat;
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
import android.widget.Toast;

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

/**
 * The fragment is its own connection listener for the GoogleApiClient built in onCreateView and
 * its own OnMapReadyCallback. The client that checkLocationSettings builds in its place carries no
 * connection callbacks, so onConnected fires only for the first client.
 */
public class MapViewFragmentNew extends Fragment implements GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    /**
     * Holds the instance most recently created by newInstance; it is replaced on every call.
     */
    private static MapViewFragmentNew currentInstance;
    /**
     * Set only by newInstance and shared by every instance. A fragment built any other way sees
     * whatever the last newInstance call stored, or null. It is the context used for UserPrefs
     * writes, engagement tracking and the StartReadingListener lookup in onAttach(Activity).
     */
    private static Context appContext;

    ArrayList<HashMap<String, String>> locations = new ArrayList<>();
    /**
     * Set by fetchLastLocation from the fused location API; it may be null when no recent fix
     * exists.
     */
    private Location lastLocation;
    private GoogleApiClient apiClient;
    private MapView mapView;
    private GoogleMap googleMap;
    private CameraUpdate pendingCameraUpdate;
    /**
     * Holds the zone list from the latest loadGeoFences fetch. Info windows use it to find a
     * marker's zone by title, and it is null until that fetch finishes or when the fetch fails.
     */
    private GeoModel geoModel;
    private Button turnOnLocationButton, locationPermissionOnButton, loginButton;
    /**
     * Read from R.string.screen_type. The value "1" centres the failure layout horizontally, and
     * any other value centres it vertically.
     */
    private String screenType;
    /**
     * Coordinates of the last fix, used as the user's position when an info window measures
     * distance. Both stay 0.0 until fetchLastLocation gets a location.
     */
    private double longitude, latitude;
    /**
     * Lib id of the zone the device was last found in, set by checkGeoFence. loadGeoFences skips
     * this zone's entry, and info windows paint its card green; the empty string matches no zone.
     */
    private String activeLibId = "";
    private RelativeLayout failureLayout, permissionDisabledLayout, addEvriVoLayout, loginLayout;
    private FrameLayout smartReadMapLayout;
    private Callbacks callbacks;
    private Activity hostActivity;
    private TextView loginSmartTcsText, loginSmartText;
    private ImageView openMagazinesImage, openMenuImage;
    /**
     * Read from the "referral" preferences in onCreateView. Its "tcs" and "splogin" substrings
     * choose between the live location path and the login path in almost every method.
     */
    private String referrer = "";
    /**
     * Set in onAttach(Activity) only when appContext implements the listener. Its startReading
     * runs after a zone hit on the login path.
     */
    private GeofenceDialogFragment.StartReadingListener geoFenceListener;
    /**
     * Stays true until the location-settings dialog returns either OK or cancel. While it is true,
     * onResume refreshes the location state on newer devices; after the user answers once,
     * resuming no longer triggers a refresh.
     */
    private boolean showLocationPrompt = true;
    /**
     * setMenuVisibility can run before onCreateView has found the views. This flag keeps it from
     * touching layouts that are still null.
     */
    private boolean viewCreated = false;

    /**
     * Stores the given context in the static appContext field and remembers the new instance. The
     * arguments bundle is left empty.
     */
    public static MapViewFragmentNew newInstance(Context appContext) {
        currentInstance = new MapViewFragmentNew();
        Bundle args = new Bundle();
        currentInstance.setArguments(args);
        MapViewFragmentNew.appContext = appContext;
        return currentInstance;
    }

    /**
     * Implemented by the host activity and picked up in onAttach(Context). The two image buttons
     * call openMagazines and openMenu, and showNotification calls onGeoFenceEvent with the zone's
     * message and icon URL.
     */
    public interface Callbacks {
        void openMagazines();

        void openMenu();

        void onGeoFenceEvent(String msg, String iconUrl, String type);
    }

    /**
     * Opened in onCreateView if closed, then read once there for the logged-in user's details.
     */
    private MagazineDatabase databaseHelper;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        hostActivity = (Activity) activity;

        if (activity instanceof Callbacks)
            callbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.location_fragment, container, false);
        // The empty default contains neither "tcs" nor "splogin", so an install without a stored
        // referrer takes the live location path.
        referrer = getContext().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer", "");

        // Gets the MapView from the XML layout and creates it
        mapView = (MapView) view.findViewById(R.id.mapView);
        // A null bundle is passed instead of savedInstanceState, so the map never restores earlier
        // camera state.
        mapView.onCreate(null);
        turnOnLocationButton = view.findViewById(R.id.smartturnon_location);
        failureLayout = view.findViewById(R.id.failurelayout);
        smartReadMapLayout = view.findViewById(R.id.smartread_map);
        locationPermissionOnButton = view.findViewById(R.id.locationpermission_on);
        permissionDisabledLayout = view.findViewById(R.id.locationpermission_disable);
        addEvriVoLayout = view.findViewById(R.id.addsmart_zone);
        loginButton = view.findViewById(R.id.loginbutton);
        loginLayout = view.findViewById(R.id.loginlayout);
        openMagazinesImage = view.findViewById(R.id.img_open_magazines);
        openMenuImage = view.findViewById(R.id.img_open_menu);
        loginSmartTcsText = view.findViewById(R.id.login_smart_tcs);
        loginSmartText = view.findViewById(R.id.login_smart);

        // Needed to display the map
        mapView.onResume();
        screenType = getResources().getString(R.string.screen_type);
        // The database must be open before getUserDetails is called further down.
        databaseHelper = new MagazineDatabase(getContext());
        if (!databaseHelper.getDatabase().isOpen())
            databaseHelper.openDatabase();
        // Any failure during map initialization is only printed, and building the view continues.
        try {
            // Needed to place a marker on the map
            MapsInitializer.initialize(hostActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to getActivity when neither onAttach overload has set the field.
        if (hostActivity == null)
            hostActivity = getActivity();

        // Two callbacks are registered, and both store the same map. This one installs the marker
        // and info window listeners in the class's onMapReady, and the anonymous one turns on the
        // my-location layer.
        mapView.getMapAsync(this);

        // The my-location layer is enabled only if fine or coarse permission is granted at the
        // moment the map becomes ready. Otherwise the callback returns early and the layer stays
        // off.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                // For showing a move to my location button
                if (ContextCompat.checkSelfPermission(hostActivity
                        , permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(hostActivity, permission
                                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                if (pendingCameraUpdate != null) {
                    googleMap.moveCamera(pendingCameraUpdate);
                }
            }
        });

        // Initializing google api client
        apiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // This button sits on the layout shown after the user has chosen not to be asked again. It
        // logs the tap, then opens this app's system details page, where the permission can still
        // be granted by hand.
        locationPermissionOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();

                params.put("OS", "Android");
                params.put("Action", "SRZ - Turn On Location");
                params.put("Type", "SRZ Page");
                params.put("Page", "SRZ Page");

                AppUtils.trackEngagement(appContext, params);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // Opens the enquiry page in WebPageActivity through its "url" extra.
        addEvriVoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(getActivity(), WebPageActivity.class);
                webIntent.putExtra("url", "https://www.readstand.example/smartreadingzone/enquiry/magapp");
                startActivity(webIntent);
            }
        });

        // RelativeLayout treats -1 as TRUE, so each branch switches on one centring rule and keeps
        // the layout's other rules.
        if (screenType.equals("1")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    failureLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            failureLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    failureLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            failureLayout.setLayoutParams(params);
        }

        /*
         * For handling default page when no location permission and location provider
         */
        viewCreated = true;
        // Chooses the first layout when fine permission is missing or GPS is off. A stored
        // "do_not_show" leads to the go-to-settings layout; otherwise the enable-location layout
        // appears. When both permission and GPS are fine, no layout is changed here, and the XML
        // defaults stay until refreshLocationState runs.
        LocationManager locationManager = (LocationManager)
                hostActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ActivityCompat.checkSelfPermission(hostActivity, permission.
                ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || !isGpsEnabled) {
            if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "").
                    equalsIgnoreCase("do_not_show")) {
                //Show Go to settings layout
                permissionDisabledLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
                smartReadMapLayout.setVisibility(View.GONE);
                addEvriVoLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
            } else {
                //Show Enable Location Layout
                failureLayout.setVisibility(View.VISIBLE);
                permissionDisabledLayout.setVisibility(View.GONE);
                smartReadMapLayout.setVisibility(View.GONE);
                addEvriVoLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
            }
        }

        // Acts only while the fragment is visible to the user and outside the login path. Below
        // API 23, permissions are granted at install, so the state is refreshed directly. From API
        // 23, permission is requested only while "permission_req" is empty; any stored value shows
        // the settings layout instead.
        turnOnLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getUserVisibleHint() && !referrer.contains("tcs") && !referrer.contains("splogin")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        refreshLocationState();
                    else {
                        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "")
                                .equalsIgnoreCase(""))
                            requestLocationPermission();
                        else {
                            permissionDisabledLayout.setVisibility(View.VISIBLE);
                            smartReadMapLayout.setVisibility(View.GONE);
                            addEvriVoLayout.setVisibility(View.GONE);
                            failureLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Request code 111 sends the login result to onActivityResult. That method then reads any
        // "latitude" and "longitude" extras and runs a geofence check.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginNewActivity.class);
                startActivityForResult(intent, 111);
            }
        });

        // "0" stands for no logged-in user. It is replaced only by a non-null, non-empty id other
        // than "0".
        final UserDetails userDetails = databaseHelper.getUserDetails();
        String userId = "0";
        if (userDetails != null && userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0"))
            userId = userDetails.getUserID();

        // The login path applies only when the referrer holds both substrings. It shows the login
        // layout and hides the map and the location controls. With a user present, it checks the
        // coordinates that checkGeoFence saved on an earlier hit.
        if (referrer.contains("splogin") && referrer.contains("tcs")) {
            loginLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);
            loginSmartText.setText("Northwind");
            if (userId == "0") {
                loginButton.setVisibility(View.VISIBLE);
                loginSmartTcsText.setText(R.string.login_to_read_magazine);
            } else {
                // handleSavedLocation shows the no-subscription text when either saved coordinate
                // is missing.
                handleSavedLocation(UserPrefs.getInstance(appContext).getStringPref("evrivo_lat"),
                        UserPrefs.getInstance(appContext).getStringPref("evrivo_long"));
            }
            locationPermissionOnButton.setVisibility(View.GONE);
            smartReadMapLayout.setVisibility(View.GONE);
            addEvriVoLayout.setVisibility(View.GONE);
        }
        // On the login path, a missing user (same rule as userId above) gets a toast instead of
        // the magazine list. userDetails is captured when the view is created, so a later login is
        // not seen here until the view is rebuilt.
        this.openMagazinesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (referrer.contains("splogin") && referrer.contains("tcs") && (userDetails == null || userDetails.getUserID() == null
                        || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_Login_continue), Toast.LENGTH_SHORT).show();
                } else {
                    if (callbacks != null)
                        callbacks.openMagazines();
                }
            }
        });
        // Logs the tap, then asks the host to open its menu if the host implements Callbacks.
        this.openMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<String, Object>();

                params.put("OS", "Android");
                params.put("Action", "SRZ - Hamburger");
                params.put("Page", "SRZ Page");
                params.put("Type", "Hamburger Page");

                AppUtils.trackEngagement(appContext, params);
                if (callbacks != null)
                    callbacks.openMenu();
            }
        });

        return view;
    }

    /**
     * Repeats the turn-on button's logic whenever the fragment becomes the visible menu page,
     * without the getUserVisibleHint check. viewCreated blocks calls that arrive before the views
     * exist.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible && viewCreated && !referrer.contains("tcs")
                && !referrer.contains("splogin")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                refreshLocationState();
            else {
                if (UserPrefs.getInstance(getActivity()).getStringWithDefault("permission_req", "").
                        equalsIgnoreCase(""))
                    requestLocationPermission();
                else {
                    permissionDisabledLayout.setVisibility(View.VISIBLE);
                    smartReadMapLayout.setVisibility(View.GONE);
                    addEvriVoLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Both onAttach overloads may run, and each stores the host activity. The reading listener
     * comes from the static appContext, not from the activity passed in.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        if (appContext instanceof GeofenceDialogFragment.StartReadingListener) {
            geoFenceListener = (GeofenceDialogFragment.StartReadingListener) appContext;
        }
    }

    /**
     * Does nothing when the fragment has no host or the referrer is on the login path, and it does
     * not check permission itself. With GPS on, it fetches the last location and shows the map.
     * With GPS off, it shows the enable-location layout and asks the settings client to resolve
     * the problem.
     */
    public void refreshLocationState() {
        if (hostActivity != null && !referrer.contains("tcs")
                && !referrer.contains("splogin")) {
            LocationManager locationManager = (LocationManager)
                    hostActivity.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGpsEnabled) {
                fetchLastLocation();
                smartReadMapLayout.setVisibility(View.VISIBLE);
                addEvriVoLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.GONE);
                locationPermissionOnButton.setVisibility(View.GONE);
            } else {
                failureLayout.setVisibility(View.VISIBLE);
                locationPermissionOnButton.setVisibility(View.GONE);
                smartReadMapLayout.setVisibility(View.GONE);
                addEvriVoLayout.setVisibility(View.GONE);
                checkLocationSettings();
            }
        }
    }

    /**
     * Hides the go-to-settings layout once fine permission is granted, for example after the user
     * returns from the app details page. The refresh runs only above API 23, so a device on API 23
     * itself is not refreshed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if (ActivityCompat.checkSelfPermission(hostActivity,
                    permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)
                permissionDisabledLayout.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission(hostActivity,
                            permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED && showLocationPrompt)
                refreshLocationState();
        }
    }

    @Override
    public void onStart() {
        // The client connects asynchronously, and onConnected follows once the connection is
        // ready.
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // By this point apiClient may be the settings client that checkLocationSettings built, and
        // that client is the one disconnected.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        // MapView needs each fragment lifecycle event forwarded to it. The null checks cover calls
        // that arrive when onCreateView never ran.
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Tapping an info window only hides it, and the camera listener ignores every change. Each
     * marker tap installs a fresh custom info window adapter before the map opens the window.
     * Returning false lets the map's default tap handling run, which centres the marker and shows
     * its window.
     */
    @Override
    public void onMapReady(final GoogleMap mMap) {
        googleMap = mMap;
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });
        mMap.setOnCameraChangeListener(createCameraChangeListener());
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker clickedMarker) {
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public View getInfoWindow(Marker marker) {
                        marker.getPosition();
                        String markerTitle = marker.getTitle();
                        // The tag is the marker's index in the list loadGeoFences fetched, or 0
                        // for the user's own marker; the cast needs every marker to carry an
                        // Integer tag. The title search then overrides the tag with the first
                        // entry of the same name. For example, an own marker tagged 0 whose title
                        // matches entry 3 resolves to index 3. Without a match, the tag is kept.
                        int markerSize = (int) marker.getTag();
                        if (geoModel != null) {
                            for (int count = 0; count < geoModel.getData().size(); count++) {
                                if (geoModel.getData().get(count).getLoc_name().equals(markerTitle)) {
                                    markerSize = count;
                                    break;
                                }
                            }
                        }

                        //Inflate the layout for the info window, title and snippet.
                        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.
                                markerlayout, null);
                        CardView cardView = infoWindow.findViewById(R.id.markerlayout_card);
                        TextView title = ((TextView) infoWindow.findViewById(R.id.locationname));
                        TextView location = ((TextView) infoWindow.findViewById(R.id.locationaddress));
                        TextView distance = ((TextView) infoWindow.findViewById(R.id.locationdistance));

                        // When geoModel is null, the inflated layout is returned with its default
                        // texts.
                        if (geoModel != null) {
                            title.setText(geoModel.getData().get(markerSize).getLoc_name());
                            location.setText(geoModel.getData().get(markerSize).getDescription());
                            // The zone the device is currently in gets a green card, and every
                            // other zone gets the standard card colour.
                            if (activeLibId.equals(geoModel.getData().get(markerSize).getLib_id())) {
                                cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
                            } else {
                                cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.smart_readfab));
                            }

                            // Empty provider names are used because these Location objects only
                            // carry coordinates for distanceTo. Before the first fix, the user's
                            // side is at 0,0.
                            Location userLocation = new Location("");
                            Location markerLocation = new Location("");
                            userLocation.setLatitude(latitude);
                            userLocation.setLongitude(longitude);
                            markerLocation.setLatitude(Double.valueOf(geoModel.getData().get(markerSize).getLat()));
                            markerLocation.setLongitude(Double.valueOf(geoModel.getData().get(markerSize).getLng()));

                            // distanceTo returns metres. For example, 1234.567 rounds to 1234.57,
                            // which is 1.23457 km; its whole part 1 is above 0, so 123.457 rounds
                            // to 123 and the text shows 1.23 km. A distance of 856.4 m has whole
                            // kilometres 0 and shows as 856.4 meters.
                            double dist = roundTo(userLocation.distanceTo(markerLocation), 2);
                            double kiloMeter = dist / 1000;
                            int kilometers = (int) kiloMeter;
                            if (kilometers > 0) {
                                double roundedKiloMeter = Math.round(kiloMeter * 100) / 100.0;
                                distance.setText(getResources().getString(R.string.location_distance) + ": " + String.valueOf(roundedKiloMeter) + " km");
                            } else {
                                distance.setText(getResources().getString(R.string.location_distance) + ": " + String.valueOf(dist) + " meters");
                            }
                        }


                        // Returning the view containing InfoWindow contents
                        return infoWindow;
                    }

                    // Rounds the double's exact binary value half up at the given number of
                    // decimal places. A negative scale is rejected with IllegalArgumentException.
                    public double roundTo(double value, int scale) {
                        if (scale < 0) throw new IllegalArgumentException();
                        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
                    }

                    // The map calls this only when getInfoWindow returns null, and getInfoWindow
                    // always returns a view here.
                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                return false;
            }
        });

    }

    /**
     * Both branches issue the same request with code 0, and onRequestPermissionsResult handles the
     * answer. When permission is already granted, the location state is refreshed directly, but
     * only while the fragment is attached.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(hostActivity, permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?

            if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{permission.ACCESS_FINE_LOCATION}, 0);
            } else {

                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{permission.ACCESS_FINE_LOCATION}, 0);

            }
        } else {
            if (isAdded())
                refreshLocationState();
        }
    }

    /**
     * Fetches every zone and places a marker for each one except the current zone, then fits the
     * camera around them. Running on THREAD_POOL_EXECUTOR keeps this fetch from queueing behind
     * other AsyncTasks on the serial executor.
     */
    private void loadGeoFences() {
        // Call the Asynctask
        AsyncTask<Void, Void, GeoModel> task = new AsyncTask<Void, Void, GeoModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected GeoModel doInBackground(Void... voids) {
                // A failed call returns null, and geoModel is then set to null on the UI thread.
                // The info windows then show the layout without any data filled in.
                GeoModel fetched = null;
                try {
                    Call<GeoModel> getAllNotification = ApiClient.getService().getAllGeoFence();
                    // Retrofit's execute blocks, which is why the call runs in doInBackground
                    // rather than on the main thread.
                    fetched = getAllNotification.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // this method runs in a background thread. Here, connect to
                // your back-end to populate the list data.
                return fetched;
            }

            @Override
            protected void onPostExecute(GeoModel result) {
                super.onPostExecute(result);
                // Stored before the isAdded check, so info windows see the newest result even when
                // no markers are drawn.
                geoModel = result;
                // getResources throws once the fragment is detached, which is why nothing is drawn
                // unless it is still added.
                if (isAdded()) {
                    if (result != null) {

                        Boolean markerPlaced = false;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        Drawable drawable = getResources().getDrawable(R.drawable.redbook_img);
                        // One bitmap icon is built and shared by every marker in this pass.
                        BitmapDescriptor markerIcon = createMarkerIcon(drawable);

                        // Skips the active zone, whose green marker checkGeoFence has already
                        // placed, and any entry without both coordinates. Markers are added only
                        // when the map is ready. Each tag is the entry's index, which
                        // getInfoWindow later reads.
                        for (int count = 0; count < result.getData().size(); count++) {
                            if (!activeLibId.equals(result.getData().get(count).getLib_id())
                                    && result.getData().get(count).getLat() != null &&
                                    result.getData().get(count).getLng() != null) {
                                if (googleMap != null) {
                                    LatLng markerPosition = new LatLng(Double.valueOf(result.getData().get(count).
                                            getLat()), Double.valueOf(result.getData().get(count).
                                            getLng()));
                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                            .position(markerPosition)
                                            .icon(markerIcon)
                                            .title(result.getData().get(count).getLoc_name()));
                                    marker.setTag(count);
                                    markerPlaced = true;
                                    builder.include(marker.getPosition());
                                }
                            }
                        }

                        // LatLngBounds.Builder.build throws IllegalStateException when no point
                        // was included, so the camera moves only if at least one marker was added.
                        if (markerPlaced) {
                            LatLngBounds bounds = builder.build();
                            int displayWidth = getResources().getDisplayMetrics().widthPixels;
                            int displayHeight = getResources().getDisplayMetrics().heightPixels;
                            // Padding is 10% of the display width; on a screen 1080 pixels wide,
                            // that keeps markers 108 pixels from the edges. The bounds are fitted
                            // to the full display size passed in, not to the map view's own size.
                            int padding = (int) (displayWidth * 0.10); // offset from edges of the map 10% of screen
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displayWidth,
                                    displayHeight, padding));
                        }

                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a marker icon.
     * A drawable without an intrinsic size reports -1, and createBitmap throws for a width or
     * height of 0 or less.
     */
    private BitmapDescriptor createMarkerIcon(Drawable markerDrawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(markerDrawable.getIntrinsicWidth(), markerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        markerDrawable.setBounds(0, 0, markerDrawable.getIntrinsicWidth(), markerDrawable.getIntrinsicHeight());
        markerDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Outside the login path, devices below API 23 refresh the full state, which includes the GPS
     * check. Newer devices fetch the last location only once fine permission has been granted.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                refreshLocationState();
            else {
                if (getActivity() == null || ActivityCompat.checkSelfPermission(hostActivity, permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)
                    fetchLastLocation();
            }
        }
    }

    /**
     * Returns a listener that ignores every camera change.
     */
    public GoogleMap.OnCameraChangeListener createCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        };
    }

    /**
     * Method to fetch the last location of the device.<br/>
     * Google API client needs to be ready to perform this operation...<br/>
     * Add permission<br/>
     * <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" /><br/>
     * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        // Clearing removes every marker from the previous check before a new one starts;
        // checkGeoFence and loadGeoFences add them back.
        if (googleMap != null) {
            googleMap.clear();
        }
        // Returns null when the fused provider has no recent fix. In that case nothing further
        // happens, and the map stays cleared.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
            lastLocation.getAltitude();
            checkGeoFence(lastLocation);
        }
    }

    /**
     * Creates an "Arrival" geofence task for the given location, and the result arrives in
     * onGeoModelReceived. A non-empty result means the point lies in a zone, and its first entry
     * is treated as the current zone. An empty or null result leads to the no-subscription text on
     * the login path, and to all zones being shown on the other path.
     */
    public void checkGeoFence(final Location currentLocation) {
        new GeoFenceTask(getContext(), currentLocation, "Arrival") {

            @Override
            public void onGeoModelReceived(GeoModel result) {
                if (result != null && result.getData().size() > 0) {
                    // Every step that stores the hit sits inside this try. An exception, such as a
                    // non-numeric time_access, skips the remaining steps, but the camera below
                    // still zooms to the location.
                    try {
                        UserPrefs.getInstance(getContext()).getStringWithDefault("evrivo_passcode", "");
                        Drawable drawable = getResources().getDrawable(R.drawable.
                                green_location);
                        BitmapDescriptor myLocationIcon = createMarkerIcon(drawable);
                        LatLng myPosition = new LatLng(Double.valueOf(currentLocation.getLatitude()),
                                Double.valueOf(currentLocation.getLongitude()));
                        // The user's own position gets the green icon and the zone's name as its
                        // title. That title is what getInfoWindow matches against the zone list.
                        Marker myLocationMarker = googleMap.addMarker(new MarkerOptions()
                                .position(myPosition)
                                .icon(myLocationIcon)
                                .title(result.getData().get(0).getLoc_name()));
                        myLocationMarker.setTag(0);
                        // Set before loadGeoFences runs, so that fetch skips this zone instead of
                        // adding a second red marker for it.
                        activeLibId = result.getData().get(0).getLib_id();
                        UserPrefs.getInstance(getContext()).getStringPref("evrivo_name");
                        loadGeoFences();
                        //Arrival
                        Calendar c = new GregorianCalendar();
                        // Validity is now plus time_access seconds, stored in epoch seconds. With
                        // time_access "3600" at 10:00:00, the stored value is the epoch second for
                        // 11:00:00.
                        c.add(Calendar.SECOND, Integer.valueOf(result.getData().get(0).getTime_access()));
                        Long geofenceValidity = c.getTimeInMillis() / 1000;
                        // The login path stores only the zone's lib id, and the other path stores
                        // only the validity. A referrer holding just one of the two substrings
                        // stores neither.
                        if (referrer.contains("tcs") && referrer.contains("splogin")) {
                            UserPrefs.getInstance(appContext).putString("tcs_lib_id", activeLibId);
                        }
                        if (!referrer.contains("tcs") && !referrer.contains("splogin")) {
                            UserPrefs.getInstance(appContext).putLong("evrivo_valdity", geofenceValidity);
                        }
                        // These fields outlive the fragment. evrivo_lat and evrivo_long in
                        // particular are what handleSavedLocation reads on the next login-path
                        // visit.
                        UserPrefs.getInstance(appContext).putString("evrivo_thanks_msg", result.getData().
                                get(0).getThankmsg());
                        UserPrefs.getInstance(appContext).putString("evrivo_lat", String.valueOf
                                (currentLocation.getLatitude()));
                        UserPrefs.getInstance(appContext).putString("evrivo_long", String.valueOf(currentLocation.getLongitude()));
                        UserPrefs.getInstance(appContext).putString("evrivo_libId", result.getData().
                                get(0).getLib_id());
                        UserPrefs.getInstance(appContext).putString("evrivo_banner", result.getData().
                                get(0).getImage_url());
                        // The previous zone name has to be read and saved as the last location
                        // name before evrivo_name is overwritten two lines down. Swapping these
                        // steps would store the new name twice.
                        String locationName = UserPrefs.getInstance(appContext).getStringWithDefault("evrivo_name", "");
                        UserPrefs.getInstance(appContext).putString("evrivo_lastlocation_name", locationName);
                        UserPrefs.getInstance(appContext).putString("evrivo_name", result.getData().
                                get(0).getLoc_name());
                        UserPrefs.getInstance(appContext).putString("evrivo_accesstype", result.getData().
                                get(0).getAccess_type());
                        UserPrefs.getInstance(appContext).putString("evrivo_passcode", result.
                                getData().get(0).getPasscode());
                        UserPrefs.getInstance(appContext).putString("evrivo_starttime", result.getData().
                                get(0).getStart_time());
                        UserPrefs.getInstance(appContext).putString("evrivo_endtime", result.getData().
                                get(0).getEnd_time());
                        UserPrefs.getInstance(appContext).putString("evrivo_icon", result.getData().
                                get(0).getIcon_url());
                        UserPrefs.getInstance(getContext()).putString("evrivo_welcome", result.getData().
                                get(0).getWelcome());
                        // Requires a non-empty data list, because showNotification reads entry 0.
                        showNotification(appContext, result, "Arrival");
                        // Starts reading on the host only on the login path, and only when a
                        // listener was found on attach.
                        if (referrer.contains("splogin") && referrer.contains("tcs")) {
                            if (geoFenceListener != null) {
                                geoFenceListener.startReading();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Zoom level 15 centres on the checked point; this step runs even after an
                    // exception in the block above.
                    LatLng loc = new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude());
                    if (googleMap != null)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
                } else {
                    // On the login path, a location outside every zone shows the no-subscription
                    // text instead of the login button. Elsewhere, the camera centres on the
                    // location and all zones are loaded.
                    if (referrer.contains("splogin") && referrer.contains("tcs")) {
                        loginSmartTcsText.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        loginSmartTcsText.setText(R.string.no_subscription_available);
                    } else {
                        LatLng loc = new LatLng(currentLocation.getLatitude(),
                                currentLocation.getLongitude());
                        if (googleMap != null)
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
                        loadGeoFences();
                    }
                }
            }
        };
    }


    /**
     * Drops the current client and connects a new one that has no connection callbacks, then asks
     * the settings API whether a high-accuracy request could be served. The interval values only
     * describe the request being checked; no updates are requested here.
     */
    private void checkLocationSettings() {
        if (apiClient != null)
            apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); //this is the key ingredient

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
                // The result of checkLocationSettings is always a LocationSettingsResult, which
                // makes this cast hold.
                handleSettingsResult((LocationSettingsResult) result);
            }

            public void handleSettingsResult(
                    final LocationSettingsResult locationSettingsResult) {
                final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("@@@@", "All location settings are satisfied.");
                        // With settings already satisfied, the last location is read straight
                        // away.
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");
                        try {
                            // The intent is started from this fragment. Its onActivityResult then
                            // receives the result under request code 1010.
                            if (isAdded())
                                startIntentSenderForResult(
                                        status.getResolution().getIntentSender(), 1010, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    // Only logged, so the enable-location layout shown by the caller stays on
                    // screen.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                }
            }
        });
    }

    /**
     * Connection failures are ignored, and the screen keeps its current layout.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Suspensions are ignored as well; nothing reconnects the client here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Request code 1010 carries the settings-dialog answer, and 111 carries the login result. Both
     * go on to the coordinate check at the bottom, while any other code returns at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1010:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Either answer clears showLocationPrompt, so onResume stops re-running
                        // the refresh after the dialog has been answered.
                        showLocationPrompt = false;
                        LocationManager locationManager = (LocationManager)
                                getActivity().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (isGpsEnabled) {
                            // Radar is started only when GPS really is on now; tracking starts
                            // only if the app's tracking preference allows it.
                            Radar.initialize(hostActivity);
                            if (AppUtils.isTrackingEnabled(getContext()))
                                Radar.startTracking();
                        }
                        smartReadMapLayout.setVisibility(View.VISIBLE);
                        addEvriVoLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        // The Handler is bound to the main thread's looper, and it runs
                        // fetchLastLocation 3000 ms after the map becomes visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchLastLocation();
                            }
                        }, 3000);
                        break;
                    // A refusal brings back the enable-location layout and hides the map.
                    case Activity.RESULT_CANCELED:
                        showLocationPrompt = false;
                        addEvriVoLayout.setVisibility(View.GONE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            case 111:

                break;
            default:
                return;
        }

        // Any result Intent from either request code that carries both "latitude" and "longitude"
        // string extras triggers a geofence check at that point. Double.valueOf throws if either
        // value is not numeric.
        if (data != null) {
            String latitude = data.getStringExtra("latitude");
            String longitude = data.getStringExtra("longitude");
            Location location = new Location("");
            if (latitude != null && longitude != null) {
                location.setLatitude(Double.valueOf(latitude));
                location.setLongitude(Double.valueOf(longitude));
                loginLayout.setVisibility(View.GONE);
                checkGeoFence(location);
            }
        }
    }

    /**
     * Only request code 0, sent by requestLocationPermission, is handled; other codes fall through
     * and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HashMap<String, Object> params = new HashMap<String, Object>();

                    params.put("OS", "Android");
                    params.put("Action", "SRZ - Allow");
                    params.put("Type", "SRZ Page");
                    params.put("Page", "SRZ Page");

                    AppUtils.trackEngagement(appContext, params);
                    LocationManager locationManager = (LocationManager)
                            getContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGpsEnabled) {
                        checkLocationSettings();
                        failureLayout.setVisibility(View.VISIBLE);
                        locationPermissionOnButton.setVisibility(View.GONE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        addEvriVoLayout.setVisibility(View.GONE);
                        return;
                    }
                    Radar.initialize(hostActivity);
                    if (AppUtils.isTrackingEnabled(getContext()))
                        Radar.startTracking();
                    fetchLastLocation();
                    smartReadMapLayout.setVisibility(View.VISIBLE);
                    addEvriVoLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                    locationPermissionOnButton.setVisibility(View.GONE);
                } else {
                    // After a denial on API 23 and up, a false rationale means the system will no
                    // longer ask. Storing "do_not_show" makes every later attempt show the
                    // go-to-settings layout instead of requesting again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        UserPrefs.getInstance(getActivity()).putString("permission_req", "do_not_show");
                        permissionDisabledLayout.setVisibility(View.VISIBLE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        addEvriVoLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                    } else {
                        // Reached below API 23, with an empty permissions array, or when the
                        // rationale is still true. A first plain denial therefore logs a deny
                        // event and leaves "permission_req" empty, so the next visit asks again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            HashMap<String, Object> params = new HashMap<String, Object>();

                            params.put("OS", "Android");
                            params.put("Action", "SRZ - Deny");
                            params.put("Type", "SRZ Page");
                            params.put("Page", "SRZ Page");

                            AppUtils.trackEngagement(appContext, params);
                        } else {
                            HashMap<String, Object> params = new HashMap<String, Object>();

                            params.put("OS", "Android");
                            params.put("Action", "SRZ - Don't ask again");
                            params.put("Type", "SRZ Page");
                            params.put("Page", "SRZ Page");

                            AppUtils.trackEngagement(appContext, params);
                        }
                    }
                }
                return;
            }

        }
    }

    /**
     * Builds the tap Intent for the home screen, with the welcome text for "Arrival" and the
     * thanks text for "Departure". Any other flag adds no title. Entry 0 of the data list is read,
     * so the list must not be empty.
     */
    public void showNotification(Context context, GeoModel message, String typeFlag) {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("isGeoFence", true);
        if (typeFlag.equals("Arrival")) {
            intent.putExtra("title", message.getData().get(0).getWelcome());
        } else if (typeFlag.equals("Departure")) {
            intent.putExtra("title", message.getData().get(0).getThankmsg());
        }
        intent.putExtra("imageUrl", message.getData().get(0).getIcon_url());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so each new
        // notification replaces the extras of the earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        new NotificationCompat.Builder(context);
        Notification notification = null;
        // Above API 23 the notification has no explicit title; on API 23 and below, a fixed
        // content title is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.
                            getData().get(0).getNotification()))
                    .setContentText(message.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mag_notification)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle("Readstand")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.
                            getData().get(0).getNotification()))
                    .setContentText(message.getData().get(0).getNotification())
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();

        }

        isAppInForeground(context);
        // Defaults to true. An Arrival sets it to false, and while it stays false, later calls
        // post no notification and send no callback.
        boolean flag = UserPrefs.getInstance(appContext).getBoolean(
                "evrivo_notification", true);
        UserPrefs.getInstance(appContext).getStringWithDefault("evrivo_name", "");
        UserPrefs.getInstance(appContext).getStringPref("evrivo_name");
        if (flag) {
            NotificationManager mNotificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The system notification is posted only outside the login path. Using the current
            // time in milliseconds, cut to an int, as the id keeps each posted notification
            // separate from earlier ones.
            if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
                mNotificationManager.notify("=RadarReceiver", (int) System.currentTimeMillis(),
                        notification);
            }
            if (typeFlag.equals("Arrival")) {
                UserPrefs.getInstance(appContext).putBoolean("evrivo_notification", false);
            }

            // The host callback still runs on the login path, with the same message chosen by flag
            // as the tap Intent.
            if (callbacks != null) {
                if (typeFlag.equals("Arrival")) {
                    callbacks.onGeoFenceEvent(message.getData().get(0).getWelcome(),
                            message.getData().get(0).getIcon_url(), typeFlag);
                } else if (typeFlag.equals("Departure")) {
                    callbacks.onGeoFenceEvent(message.getData().get(0).getThankmsg(),
                            message.getData().get(0).getIcon_url(), typeFlag);
                }
            }
        }
    }

    /**
     * Returns true only when a process named like this package is running at
     * IMPORTANCE_FOREGROUND. A null process list returns false.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.
                getRunningAppProcesses();
        if (runningProcesses == null)
            return false;
        final String PACKAGE_NAME = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.processName.equals(PACKAGE_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used on the login path with the coordinates saved by checkGeoFence. Both strings must be
     * present to run a geofence check, and Double.valueOf throws if either one is not numeric.
     */
    public void handleSavedLocation(String lat, String longtuide) {
        Location location = new Location("");
        if (lat != null && longtuide != null) {
            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(longtuide));
            loginLayout.setVisibility(View.GONE);
            checkGeoFence(location);
        } else {
            loginSmartTcsText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            loginSmartTcsText.setText(getResources().getString(R.string.no_subscription_available));
        }
    }
}
