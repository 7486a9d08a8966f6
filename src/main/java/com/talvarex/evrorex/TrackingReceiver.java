/*
 * Handles an install-referrer broadcast while the hasFirstTym flag in UserPrefs is still true. It
 * stores the raw referrer string in the "referral" preferences, then looks for known settings in
 * it. Referrers with banner, age rating or gold-popup keys are split into separate preference
 * entries, and the age values are also written to the user_details table. A special-price referrer
 * sets a boolean flag instead, and any other referrer may mark a special install. The referrer is
 * then logged to Flurry with the device's Android ID, and hasFirstTym is cleared so that later
 * broadcasts are ignored.
 */
package com.talvarex.evrorex;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;

public class TrackingReceiver extends BroadcastReceiver {

    /**
     * The "referral" preferences file, opened for each broadcast; it holds the raw referrer and
     * the values parsed from it.
     */
    SharedPreferences referralPrefs;
    private String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            referrer = intent.getStringExtra("referrer");
            if (referrer != null && UserPrefs.getInstance(context).getBoolean("hasFirstTym", true)) {
                referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = referralPrefs.edit();
                editor.putString("referrer", referrer);
                editor.commit();

                // Only the path of the parsed referrer is split on "&", and each part is matched
                // by its key prefix; for example, a path "banner=top&age_rating=12" stores "top"
                // in referrer_banner and "12" in referrer_age_rating. ageBlocked and ageLimit
                // parts are only read when one of the three checked keys is also present.
                if (referrer.contains("banner") || referrer.contains("age_rating") || referrer.contains("isBlockGoldPopup")) {
                    String path = Uri.parse(referrer).getPath();
                    String[] referrerParts = path.split("&");
                    for (String part : referrerParts) {
                        // With prefix matching, a part whose key merely starts with one of these
                        // names, such as "banner2=x", is treated as that key.
                        if (part.startsWith("banner")) {
                            editor.putString("referrer_banner", partValue(part));
                            editor.commit();
                        } else if (part.startsWith("age_rating")) {
                            String ageRating = partValue(part);
                            editor.putString("referrer_age_rating", ageRating);
                            editor.commit();
                            // The age rating is also saved to user_details, but only if that table
                            // already exists.
                            MagazineDatabase database = new MagazineDatabase(context);
                            if (!database.getDatabase().isOpen()) {
                                database.openDatabase();
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("age_rating", ageRating);
                            if (database.tableExists("user_details", true)) {
                                database.saveUserDetails(cv);
                            }
                        } else if (part.startsWith("ageBlocked")) {
                            String ageBlock = partValue(part);
                            editor.putString("referrer_age_block", ageBlock);
                            editor.commit();
                            MagazineDatabase database = new MagazineDatabase(context);
                            if (!database.getDatabase().isOpen()) {
                                database.openDatabase();
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("age_block", ageBlock);
                            if (database.tableExists("user_details", true)) {
                                database.saveUserDetails(cv);
                            }
                        } else if (part.startsWith("ageLimit")) {
                            // The age limit is kept only in preferences, not in the database.
                            String ageLimit = partValue(part);
                            editor.putString("referrer_age_limit", ageLimit);
                            editor.commit();
                        } else if (part.startsWith("isBlockGoldPopup")) {
                            String isBlockGoldPopup = partValue(part);
                            editor.putString("referrer_block_gold_popup", isBlockGoldPopup);
                            editor.commit();
                        }
                    }
                } else if (referrer.contains("af_sub1") && referrer.contains("mg_special_price")) {
                    editor.putBoolean("referral", true);
                    editor.commit();
                } else {

                    // The stored special-install flag limits this branch to setting that flag at
                    // most once, and the flag is set only when the AppUtils referral check passes.
                    boolean vodafoneInstall = referralPrefs.getBoolean("vodafoneInstall", false);
                    if (AppUtils.isVodafoneSpReferral(context) && !vodafoneInstall) {
                        try {
                            String fullReferrer = referralPrefs.getString("referrer", "");
                            JSONObject prop = new JSONObject();
                            prop.put("InstallMode", fullReferrer);
                            editor.putBoolean("vodafoneInstall", true);
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Falls back to an empty device ID if the Android ID can't be read, so the
                // referrer is still logged.
                String deviceId = "";
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A Flurry session is opened just for the referrer log and closed right after it.
                FlurryAgent.onStartSession(context);
                FlurryTracker flurryTracker = new FlurryTracker(context);
                flurryTracker.logReferrer(referrer, deviceId);
                FlurryAgent.onEndSession(context);

                // Cleared only after storing and logging, so every later referrer broadcast skips
                // all of the work above.
                UserPrefs.getInstance(context).setBoolean("hasFirstTym", false);
            }
        }
    }

    /**
     * Returns the text after the first "=", or "" when there is none; for example, "banner=top"
     * gives "top". Every "=" splits the string, so "banner=a=b" gives only "a".
     */
    private static String partValue(String part) {
        String[] keyValue = part.split("=");
        return keyValue.length > 1 ? keyValue[1] : "";
    }
}
