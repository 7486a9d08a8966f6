/*
 * Asks the location service for geofence data for the current device and user, on a background
 * thread, and hands the result to a subclass. The constructor stores the context, location and
 * referrer source and starts the task at once. fetchGeoFence builds the request from the stored
 * user ID, the device's Android ID, a stored referrer and the optional location, and calls the API
 * synchronously. Its result, or null on any failure, reaches onPostExecute, which passes it
 * through deliverGeoModel to the abstract onGeoModelReceived.
 */
package com.talvarex.evrorex.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.geofencing.mylocation.GeoModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import app.database.MagazineDatabase;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class GeoFenceTask extends CoroutineAsyncTask {
    private Context context;
    private Location location;
    private String referrerSource;
    private MagazineDatabase database;

    /**
     * The fields must be assigned before execute is called, because fetchGeoFence reads context,
     * location and referrerSource once the background work starts.
     */
    public GeoFenceTask(Context context, Location location, String referrerSource) {
        super("GetGeoFence");
        this.context = context;
        this.location = location;
        this.referrerSource = referrerSource;
        this.execute(new String[0]);
    }

    /**
     * Returns true only if a running process has this package's name and foreground importance. It
     * returns false when the system gives back no process list.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        if (runningAppProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    public GeoModel fetchGeoFence(String... params) {
        try {
            String authKey = "";
            // Sent to the API as "1" when the app is not in the foreground and "0" when it is.
            int isFromBackground = !isAppInForeground(context) ? 1 : 0;
            database = new MagazineDatabase(context);
            if (!database.getDatabase().isOpen())
                database.openDatabase();
            UserDetails userDetails = database.getUserDetails();
            // Falls back to an empty key when no user is stored or the user has no ID.
            authKey = userDetails != null && userDetails.getUserID() != null ? userDetails.getUserID() : "";
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences sharedPreferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referrer = sharedPreferences.getString("referrer", "");
            ApiServices services = ApiServiceFactory.lambServicesService();
            Call<GeoModel> call;
            // There are three request shapes. With a location and a referrer that holds both
            // markers, the special variant sends the coordinates, the referrer and a stored token.
            // With no location, the request carries no coordinates. In any other case the
            // latitude, longitude, accuracy (passed in two argument positions), altitude and speed
            // are sent.
            if (location != null && referrer.contains("splogin") && referrer.contains("tcs")) {
                String token = sharedPreferences.getString("accentureToken", "");
                call = services.getTcsGeoFence(authKey, android_id,
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "android", Build.MANUFACTURER + " " + Build.MODEL, referrer, token);
            } else if (location == null)
                call = services.getGeoFence(authKey, android_id, "android", Build.MANUFACTURER + " " + Build.MODEL, "0", String.valueOf(isFromBackground), referrerSource);
            else {
                call = services.getGeoFence(authKey, android_id,
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "android", location.getAccuracy() + "", location.getAccuracy() + "",
                        location.getAltitude() + "", (location.getSpeed()) + "", Build.MANUFACTURER + " " + Build.MODEL, "0", String.valueOf(isFromBackground), referrerSource);
            }


            // This is a blocking call, so it must run on the background thread.
            Response<GeoModel> response = call.execute();
            // A successful response with an empty body is treated as a failure. It is logged with
            // its status code and request URL.
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            } else {
                String message = String.valueOf(response.code());
                call.request();
                String urlString = call.request().url().toString();
                new EventTracker().trackError(new Exception("GeoFence API failed"), message, urlString);
            }
        } catch (Exception e) {
            String urlString = null;
            try {
                urlString = "GEOFENCE_API";
            } catch (Exception e2) {
            }
            new EventTracker().trackError(e, "EXCEPTION", urlString);
        }
        // Every failure path ends here, so subclasses receive null and must handle it.
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return fetchGeoFence((String[]) objects);
    }

    /**
     * Runs the base post-execute step first, then the subclass hook, with the model or null.
     */
    public void deliverGeoModel(GeoModel data) {
        super.onPostExecute(data);
        onGeoModelReceived(data);
    }

    @Override
    public void onPostExecute(Object geoModel) {
        deliverGeoModel((GeoModel) geoModel);
    }

    public abstract void onGeoModelReceived(GeoModel data);
}
