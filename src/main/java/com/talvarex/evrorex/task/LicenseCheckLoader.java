/*
 * Sends a signed license response to the auth service in the background. When the reply has status
 * "1", it writes false under the device's ANDROID_ID in the "license" SharedPreferences.
 * validateLicense puts device, user and locale details into one request body and returns the
 * parsed reply or null. handleLicenseResponse acts only on a successful status. Execute arguments
 * must be the response data first and its signature second.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.LicenseRes;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;
import java.util.Locale;

import app.crypto.AesHelper;
import app.database.MagazineDatabase;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Coroutine-based AsyncTask for validating license online.
 * Performs background check and stores result in SharedPreferences.
 */
public class LicenseCheckLoader extends CoroutineAsyncTask {
    private Context context;
    MagazineDatabase database;
    UserDetails userDetails;

    /**
     * Opens the database only if it is not already open.
     */
    public LicenseCheckLoader(Context context) {
        super("LicenseCheckTask");
        this.context = context;
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen())
            database.openDatabase();
    }

    /**
     * Makes a blocking network call for the background step. If fewer than two arguments are
     * given, the array access throws inside the try and the method returns null.
     */
    public LicenseRes validateLicense(String... responseJson) {
        ApiServices authService = ApiServiceFactory.authServiceDefault();
        Call<LicenseRes> call = null;
        try {
            MagazineDatabase db = new MagazineDatabase(context);
            if (!db.getDatabase().isOpen())
                db.openDatabase();
            userDetails = db.getUserDetails();
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String dev = Build.MANUFACTURER + " " + Build.MODEL;
            // Both IDs stay "0" unless the stored user has a non-empty user ID. In that case the
            // store ID comes from the same record.
            String uid = "0", sID = "0";
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                uid = userDetails.getUserID();
                sID = userDetails.getStoreID();
            }
            HashMap<String, String> resBody = new HashMap<String, String>();
            resBody.put("Udid", android_id);
            // The response data is encrypted with AesHelper and trimmed before sending. The
            // signature is sent as received.
            resBody.put("responsedata", AesHelper.getInstance().encrypt(responseJson[0], "com.talvarex.evrorex").trim());
            resBody.put("signature", responseJson[1]);
            resBody.put("dev", dev);
            resBody.put("os", "android");
            resBody.put("Ver", "860331");
            resBody.put("osver", Build.VERSION.SDK_INT + "");
            resBody.put("uid", uid);
            // Falls back to "0" when nothing is stored under that key.
            String clevertapID = UserPrefs.getInstance(context).getStringWithDefault("clevertapID", "0");
            resBody.put("clevertapID", clevertapID);
            // Country and language come from the device's default locale, for example "US" and
            // "en".
            Locale locale = Locale.getDefault();
            resBody.put("con", locale.getCountry());
            resBody.put("lng", locale.getLanguage());
            resBody.put("sID", sID);
            call = authService.validateDevice(resBody);
            Response<LicenseRes> resp = call.execute();
            if (resp.isSuccessful() && resp.body() != null) {
                return resp.body();
            } else {
                String reqUrl = String.valueOf(resp.code());
                // The failure URL is read from the raw response's request.
                String req_URL = resp.raw().request().url().toString();
                EventTracker tracker = new EventTracker();
                Exception ex = new Exception("LicenseCheck API failed | API URL: " + req_URL);
                tracker.trackError(ex, reqUrl, req_URL);
            }
        } catch (Exception e) {
            String req_URL;
            // call is still null if the failure happened before the request was built, so the URL
            // is reported as "UNKNOWN".
            if (call != null) {
                req_URL = call.request().url().toString();
            } else {
                req_URL = "UNKNOWN";
            }
            EventTracker tracker = new EventTracker();
            Exception ex = new Exception(e.getMessage() + " | API URL: " + req_URL);
            tracker.trackError(ex, "EXCEPTION", req_URL);
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return validateLicense((String[]) params);
    }

    @Override
    public void onPostExecute(Object res) {
        handleLicenseResponse((LicenseRes) res);
    }

    public void handleLicenseResponse(LicenseRes res) {
        super.onPostExecute(res);
        // Only status "1" changes stored state. A null result or any other status leaves the
        // preferences untouched.
        if (res != null && res.getStatus().equals("1")) {
            SharedPreferences.Editor editor = context.getSharedPreferences("license", Context.MODE_PRIVATE).edit();
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The key is the device's ANDROID_ID. commit writes synchronously before returning.
            editor.putBoolean(android_id, false);
            editor.commit();
        }
    }
}
