/*
 * Collects the stored reg_id token with device, locale, user and notification settings, and starts
 * the task with them as one string array. The constructor opens the database if needed and gets
 * the preferences. sendTokenIfOnline does nothing without an active transport. Values come from
 * preferences, the stored user details and the first saved live-notification row, each with a
 * default when it is missing or empty. doInBackground hands the array to runInBackground.
 */
package com.talvarex.evrorex.task;

import android.content.Context;
import android.provider.Settings;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetLiveNotification;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TokenRegistrationTask extends CoroutineAsyncTask {
    private final String langKey = "lang_selected";
    private Context context;
    private UserPrefs prefs;
    private MagazineDatabase db;
    private ArrayList<GetLiveNotification> liveNotifications;
    /**
     * Loaded from the database on the first sendTokenIfOnline call and reused on later calls.
     */
    private UserDetails userDetails;
    private boolean forceUpdate;

    public Void runInBackground(String... params) {
        return null;
    }

    @Override
    public Object doInBackground(Object[] os) {
        return runInBackground((String[]) os);
    }

    /**
     * Opens the database only when it is not already open, so the reads in sendTokenIfOnline find
     * it ready.
     */
    public TokenRegistrationTask(Context ctx, boolean shouldForceUpdate) {
        super("InsertTokenToDynamoDB");
        context = ctx;
        db = new MagazineDatabase(context);
        if (!db.getDatabase().isOpen())
            db.openDatabase();
        prefs = UserPrefs.getInstance(ctx);
        liveNotifications = new ArrayList<>();
        forceUpdate = shouldForceUpdate;
    }

    public void sendTokenIfOnline() {
        if(AppUtils.hasActiveTransport(context)) {
            // A missing reg_id gives the text "0".
            String token = prefs.getStringWithDefault("reg_id", "0");
            String timeZonestr = TimeZone.getDefault().getID();

            String uuID = "0";
            String usrID = "0";
            if (userDetails == null) {
                userDetails = db.getUserDetails();
            }
            // An id is sent only when it is non-null, non-empty and not "0"; otherwise "0" is
            // sent, so "" and "0" both become "0".
            if (userDetails.getUuID() != null && !(userDetails.getUuID().equals("")) && !userDetails.getUuID().equals("0"))
                uuID = userDetails.getUuID();

            if (userDetails.getUserID() != null && !(userDetails.getUserID().equals("")) && !userDetails.getUserID().equals("0"))
                usrID = userDetails.getUserID();

            String countryCode = userDetails.getCountry_Code();
            String langStr = Locale.getDefault().getLanguage();
            if (langStr == null || langStr.equals("")) {
                langStr = "en";
            }
            String updtTime = "" + System.currentTimeMillis() / 1000L;
            // String concatenation turns a null ANDROID_ID into the text "null".
            String android_id = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long time = ca.getTimeInMillis();
            // Like updtTime, this is seconds since the epoch. A GMT calendar does not change the
            // instant, only its field values.
            long daily_epoc = (time / 1000L);

            liveNotifications = db.getLiveNotifications();
            String lmt = "1";

            String bnField = "1";
            // Only the first live-notification row is read. bn and the limit default to "1", and
            // the selection to "1,1,1,1", when there is no row or the value is null or empty.
            if (liveNotifications.size() > 0 && liveNotifications.get(0).getBn() != null && !liveNotifications.get(0).getBn().equals("")) {
                bnField = liveNotifications.get(0).getBn();
            }
            if (liveNotifications.size() > 0 && liveNotifications.get(0).getLimit() != null && !liveNotifications.get(0).getLimit().equals("")) {
                lmt = liveNotifications.get(0).getLimit();
            }
            String notiSelection = liveNotifications.size() > 0 && liveNotifications.get(0).getSel() != null && !liveNotifications.get(0).getSel().equals("") ? liveNotifications.get(0).getSel() : "1,1,1,1";
            String reqCount;
            if (liveNotifications.size() > 0 && liveNotifications.get(0).getTime() != null && !liveNotifications.get(0).getTime().equals("")) {
                reqCount = liveNotifications.get(0).getTime();
            } else {
                // Default: every hour of the day, converted to quoted GMT hours
                String[] hourArray = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00".split(",");
                StringBuilder res = new StringBuilder();
                for (int i = 0; i < hourArray.length; i++) {
                    String hourValue = hourArray[i];
                    Date lastReqTime = new Date();
                    lastReqTime.setHours(Integer.parseInt(hourValue));
                    SimpleDateFormat format = new SimpleDateFormat("HH");
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    res.append("\"" + format.format(lastReqTime) + "\"").append(",");
                }
                // Drops the trailing comma left by the loop.
                reqCount = res.toString().substring(0, res.length() - 1);
            }
            // These thirteen values, in this order, become the task parameters passed to
            // doInBackground.
            execute(new String[]{token, timeZonestr, android_id, countryCode, langStr, updtTime, daily_epoc + "", notiSelection, reqCount, lmt, bnField, uuID, usrID});
        }
  }
}
