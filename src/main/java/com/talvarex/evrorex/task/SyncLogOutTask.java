/*
 * Logs the user out on a background task by wiping local account state. doInBackground opens the
 * database and reads the user details. clearLocalUserData then blanks the stored user row, clears
 * the purchase, subscription, bookmark, favorite and follow tables, and resets preference values.
 * Next it signs out of Facebook or Firebase by the stored account type, and republishes each
 * downloading-list entry so scheduleDownloadItem can pass it to DownloadScheduler. Unless an
 * exception set logoutFailed, onPostExecute sets the login flag and tracks the logout.
 */
package com.talvarex.evrorex.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import analytics.Analytics;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.DownloadingList;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.workmanager.DownloadScheduler;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncLogOutTask extends CoroutineAsyncTask {

    private Context context;
    private UserDetails userDetails;
    MagazineDatabase db;
    /**
     * Set by the catch in doInBackground and read in onPostExecute; the task keeps no other record
     * of how far the logout got.
     */
    private boolean logoutFailed = false;

    public SyncLogOutTask(Context context) {
        super("CheckSyncLogOutTask");
        this.context = context;
    }

    /**
     * Must run after doInBackground has opened db, because its first database call is
     * db.getUserDetails().
     */
    private void clearLocalUserData() {
        ContentValues values=new ContentValues();
        values.put("uuid", "");
        values.put("user_id", "");
        values.put("is_publisher", "");
        values.put("lib_usr_id", "");
        values.put("is_fb_usr", "");
        values.put("usr_f_name", "");
        values.put("usr_email", "");
        values.put("usr_img", "");
        values.put("bookmark_lst_ad_dt", "0");
        values.put("fav_lst_ad_dt", "0");
        values.put("pur_lst_ad_dt", "0");
        values.put("sub_lst_ad_dt", "0");
        values.put("mag_gold_lst_ad_dt", "0");
        values.put("is_new_user", "0");

        values.put("nick_name", "");
        values.put("profile_pic_url", "");
        values.put("followers_count", "");
        values.put("following_count", "");
        values.put("total_likes", "");

        // The effective rating is the stored one unless a referral limit other than "0" is
        // numerically lower. With stored "12" and referral "8", 8 < 12, so "8" is used and
        // selected_parental_control becomes true. With referral "0" the stored value decides.
        String originalAgeRating=db.getUserDetails().getAgeRating();
        String string=context.getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_limit", "0");
        if(!string.equals("0")&&AppUtils.parseIntSafe(string)<AppUtils.parseIntSafe(originalAgeRating)){
            originalAgeRating=string;
        }
        Analytics.logEvent("");
        // The user row is always written with age rating "8" and with the referral age block,
        // default "0", whatever was computed above.
        values.put("age_rating","8");
        SharedPreferences referrerPref = context.getSharedPreferences("referral",
                Context.MODE_PRIVATE);
        values.put("age_block", referrerPref.getString("referrer_age_block", "0"));
        UserPrefs.getInstance(context).putStringValue("parental_age", "");
        UserPrefs.getInstance(context).setBoolean("selected_parental_control","8".equals(originalAgeRating));
        // The blanked values are saved before the tables are cleared. All of these steps share
        // doInBackground's try, so an exception skips every step after it.
        db.saveUserDetails(values);
        db.clearPurchases();
        db.clearSubscriptions();
        db.clearBookmarks();
        db.clearFavorites2();
        db.clearBookPurchases();
        db.clearFavorites();
        db.resetDownloadedItems();

        db.clearLiveSource();
        db.clearPurchasedArticles();

        db.clearLibraryUsers();
        db.clearFollowing();

        UserPrefs.getInstance(context).putInt("login", 1);
        UserPrefs.getInstance(context).putStringValue("uid","0");
        UserPrefs.getInstance(context).putStringValue("uuid","0");
        UserPrefs.getInstance(context).putStringValue("email","");
        UserPrefs.getInstance(context).putStringValue("isNewUser","0");
        UserPrefs.getInstance(context).putStringValue("upgrade_sku_type","");
        UserPrefs.getInstance(context).putInt("continue_click_count",0);
        UserPrefs.getInstance(context).putStringValue("googleId", "");
        SharedPreferences referralPref=context.getSharedPreferences("usersync",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor referralEditor=referralPref.edit();
        referralEditor.putString("MGZ_TKN","");
        // commit() writes synchronously, so the empty token is stored before the method continues.
        referralEditor.commit();
        SharedPreferences referralEarn=context.getSharedPreferences("refer_earn", Context.MODE_PRIVATE);
        SharedPreferences.Editor referralEarnEditor=referralEarn.edit();
        referralEarnEditor.putString("usr_ref","");
        referralEarnEditor.commit();
        UserPrefs.getInstance(context).setFavLastUpdated("");
        UserPrefs.getInstance(context).setFollowingLastUpdated("");
        UserPrefs.getInstance(context).setBookmarkLastUpdated("");
        UserPrefs.getInstance(context).setClipsLastUpdated("");
        UserPrefs.getInstance(context).setArticleLastUpdated("");
        UserPrefs.getInstance(context).setSingleIssueLud("");
        UserPrefs.getInstance(context).setMagSubscriptionLud("");
        UserPrefs.getInstance(context).setGoldLastUpdated("");
        UserPrefs.getInstance(context).setArticleRefresh(true);
        UserPrefs.getInstance(context).putStringValue("newIssues", "");

        // Firebase sign-out here applies only to a current user with a phone number or email.
        // doInBackground repeats the same check for account type "2".
        if(FirebaseAuth.getInstance().getCurrentUser()!=null &&
                (FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber()!=null
                        || FirebaseAuth.getInstance().getCurrentUser().getEmail()!=null)){
            FirebaseAuth.getInstance().signOut();
        }


    }
    /**
     * Receives one [url, formatType] pair per downloading entry from doInBackground. formatType
     * "1" marks the task as a bulk download; any other value marks it as single. result[1] is
     * read, so each published array needs two entries.
     */
    public void scheduleDownloadItem(String... result){
        super.onProgressUpdate(result);
        if(result!=null&&result.length>0){
            DownloadTask downloadingData=new DownloadTask(result[0],null,null,null,null,null,null,false,false,null,null,null,121,4);
            if(result[1].equalsIgnoreCase("1")){
                downloadingData.setBulkDownload(true);
            }else{
                downloadingData.setBulkDownload(false);
            }
            DownloadScheduler.INSTANCE.startDownload(context, downloadingData);

        }

    }

    @Override
    public Object doInBackground(Object[] os) {
        // Because of the Void[] cast, the call resolves to the Void... overload below instead of
        // this method calling itself.
        return doInBackground((Void[]) os);
    }

    @Override
    public void onPostExecute(Object o) {
        onPostExecute((Void) o);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Object[] os) {
        scheduleDownloadItem((String[]) os);
    }

    /**
     * Every step shares one try, so a failure partway leaves a partial logout, which onPostExecute
     * then neither writes as done nor tracks.
     */
    public Void doInBackground(Void... params) {
        try {
            db = new MagazineDatabase(context);
            if(!db.getDatabase().isOpen())
                db.openDatabase();

            UserPrefs.getInstance(context).putStringValue("age_rating", "");

            // Read before clearLocalUserData blanks is_fb_usr, so the account type is fetched
            // while it is still stored.
            userDetails = db.getUserDetails();

            clearLocalUserData();

            // Type "1" gets a Facebook logout and type "2" a Firebase sign-out. The Facebook
            // logout further down then runs for every account type.
            if (userDetails != null && "1".equals(userDetails.getIsFBUser())) {
                LoginManager.getInstance().logOut();
            }else if(userDetails != null && "2".equals(userDetails.getIsFBUser())){
                if(FirebaseAuth.getInstance().getCurrentUser()!=null &&
                        (FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber()!=null
                                || FirebaseAuth.getInstance().getCurrentUser().getEmail()!=null)){
                    FirebaseAuth.getInstance().signOut();
                }

            }

            // Pending downloads are read after the tables are cleared. Each one goes back through
            // publishProgress to scheduleDownloadItem.
            ArrayList<DownloadingList> downloadingList=db.getDownloadingList();
            if(downloadingList!=null&&downloadingList.size()>0) {
                for (DownloadingList downloadingData : downloadingList) {
                    publishProgress(new String[]{downloadingData.getUrl(), downloadingData.getFormatType()});
                }

            }
            LoginManager.getInstance().logOut();
            UserPrefs.getInstance(context).putStringValue("community_user_image", "");
            UserPrefs.getInstance(context).putStringValue("fbId", "");
            String PARENTAL_PREFS="parental_prefs";
            SharedPreferences sharedPreferences = context.getSharedPreferences(PARENTAL_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The removal of parental_pin takes effect only when apply() runs below, after the
            // password preference is removed.
            editor.remove("parental_pin");
            UserPrefs.getInstance(context).removePref("your_password");
            editor.apply();
        } catch (Exception e) {
            logoutFailed = true;
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The Facebook branch runs before the logoutFailed check, so a type "1" user is logged out of
     * Facebook and gets fblogout 2 even when the logout failed.
     */
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        Log.e("@@@@@",""+System.currentTimeMillis());
        if(userDetails != null && userDetails.getIsFBUser()!=null && userDetails.getIsFBUser().equals("1")){
            LoginManager.getInstance().logOut();
            UserPrefs.getInstance(context).putInt("fblogout", 2);
        }

        if (logoutFailed) {
            return;
        }
        UserPrefs.getInstance(context).putInt("login", 1);

        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        AppUtils.trackLogout(context,eventProperties);
        // clear() runs last, after the account type has been read for the checks above.
        if (userDetails != null) {
            userDetails.clear();
        }
    }
}
