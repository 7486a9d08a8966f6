/*
 * Runs one sign-in, sign-up or code-verification request off the main thread and turns the server
 * reply into local state and listener callbacks. setLoginParams must be called before the task
 * runs, because doInBackground, onPostExecute and saveUSRRecord read the context, login details,
 * database and listener it stores. doInBackground gathers device, locale, referral and stored-id
 * values, picks one API call from the login details' type and is_fb codes, and returns the
 * response body, or null when building or running the call throws. onPostExecute sends that result
 * to one ILoginTask callback and logs failures through the tracking helpers. On success it hands
 * off to saveUSRRecord, which writes the user row, resets guest preferences and reports success.
 */
package com.talvarex.evrorex.login.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import analytics.Analytics;

import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.AppsFlyerTracker;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.UserDetails;

import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import app.crypto.StringUtils;
import app.database.MagazineDatabase;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class LoginTask extends CoroutineAsyncTask<LoginDetailsNew, Integer, UserNew> {
    /**
     * Listener for the outcome; it may be null, and every callback in this class is guarded by a
     * null check, so a missing listener silently drops the result.
     */
    private ILoginTask iLoginTask;
    private Context context;
    private UserDetails userDetails;
    private LoginDetailsNew loginDetails;
    private String cleverTapId;
    private MagazineDatabase evrorexDBHelper;
    /**
     * Holds null until saveUSRRecord assigns its isNew argument ("email" at both call sites);
     * failure paths that run before that pass null to trackLoginAction.
     */
    private String type;

    public LoginTask(@NonNull String scopeName) {
        super(scopeName);
    }

    /**
     * Each method matches one branch of onPostExecute; exactly one is called per non-null result
     * unless an exception is swallowed first.
     */
    public interface ILoginTask {
        void onLoginTaskSuccess(boolean isRegisteration);

        void onUserAccessWithEmailLink(String email, String isFromEmailLink);
        void onUserAccessWithoutPassLogin(String email);

        void onLoginTaskFailed(String msg);

        void showEmailPreferences(LoginDetailsNew loginDetails, UserNew login);

        void showEmailPopupForFB();
    }

    /**
     * Only stores references; nothing is validated, so a null context or loginDetails surfaces
     * later as an exception inside the task's catch blocks.
     */
    public void setLoginParams(ILoginTask iLoginTask,
                               Context context,
                               MagazineDatabase evrorexDBHelper,
                               UserDetails userDetails, LoginDetailsNew loginDetails, String cleverTapId) {

        this.iLoginTask = iLoginTask;
        this.context = context;
        this.userDetails = userDetails;
        this.loginDetails = loginDetails;
        this.cleverTapId = cleverTapId;
        this.evrorexDBHelper = evrorexDBHelper;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Reads the loginDetails field set by setLoginParams rather than its varargs parameter; the
     * Retrofit call is executed synchronously here, on the background side of the task.
     */
    @Override
    public UserNew doInBackground(LoginDetailsNew... params) {
        UserNew userResult = null;
        ApiServices evrorexServices = ApiServiceFactory.servicesHost();
        Call<UserNew> logDetails = null;
        try {

            // The stored "uid" preference is the default, replaced by the login details' uid when
            // that is non-empty; for example stored "0" with details uid "abc" sends "abc". The
            // chosen value is encrypted before being sent.
            String uid = UserPrefs.getInstance(context).getStringWithDefault("uid", "");
            if (loginDetails.getUid() != null && !loginDetails.getUid().isEmpty()) {
                uid = loginDetails.getUid();
                Log.e("uid",uid);
            }

            // Referral values default to empty strings when missing, so every request carries both
            // fields even without a referral.
            SharedPreferences spref = context.getSharedPreferences(
                    "referral", Context.MODE_PRIVATE);
            String referrerBlock = "";
            String referrer = "";

            if (spref != null) {
                referrer = spref.getString("referrer", "");
                referrerBlock = spref.getString("referrer_api", "");
            }

            String googleId = UserPrefs.getInstance(context)
                    .getStringWithDefault("googleId", "");
            SharedPreferences shared = context.getSharedPreferences(
                    "refer_earn", Context.MODE_PRIVATE);
            // The refer_earn value is sent to every endpoint as the contr argument.
            String contr = shared.getString("usr_ref", "");

            // A missing package makes getPackageInfo throw NameNotFoundException, which the outer
            // catch turns into a null result and the generic failure message.
            String verName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;

            String andId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Defaults to "0" when no registration id is stored.
            String regId = UserPrefs.getInstance(context).getStringWithDefault("reg_id", "0");

            // Falls back to "en" when the default locale reports no language.
            String lang = Locale.getDefault().getLanguage();
            if (lang == null || lang.equalsIgnoreCase("")) {
                lang = "en";
            }

            // Type "0" picks one of three verification calls: userWithoutPass "1" chooses the
            // passwordless call, otherwise updateMob "1" chooses getUserVerifyNew, which alone
            // also sends versionCode, and anything else chooses getUserVerify. A null flag throws
            // into the outer catch and yields a null result.
            if (loginDetails.getType().equalsIgnoreCase("0")) {
                if (loginDetails.getUserWithoutPass().equalsIgnoreCase("1")) {
                    logDetails = evrorexServices.getUserVerifyWithoutPass(loginDetails.getEmail().trim(), loginDetails.getOtp(), loginDetails.getCountry_code(), loginDetails.getUserWithoutPass(), verName, "", loginDetails.getDev(), loginDetails.getType(), StringUtils.encrypt(uid), andId, regId, cleverTapId, referrerBlock, "0",
                            Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer);
                } else {
                    if (loginDetails.getUpdateMob().equals("1")) {
                        logDetails = evrorexServices.getUserVerifyNew(loginDetails.getEmail().trim(),
                                loginDetails.getOtp(), loginDetails.getCountry_code(), verName, "", loginDetails.getDev(), loginDetails.getType(), loginDetails.getUpdateMob(), "" + versionCode, StringUtils.encrypt(uid),
                                andId, regId, cleverTapId, referrerBlock, "0", Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer);
                    } else {
                        logDetails = evrorexServices.getUserVerify(loginDetails
                                        .getEmail().trim(), loginDetails.getOtp(),
                                loginDetails.getCountry_code(), verName, "",
                                loginDetails.getDev(), loginDetails.getType(),
                                StringUtils.encrypt(uid), andId, regId, cleverTapId, referrerBlock, "0", Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer);
                    }
                }
            } else {
                // For other types, is_fb is tested before type, so is_fb "1" or "2" wins even when
                // type is "3", "4" or "5". If no branch matches, logDetails stays null, execute
                // throws, the outer catch swallows it and the result is null.
                if (loginDetails.getIs_fb().equalsIgnoreCase("1")) {
                    logDetails = evrorexServices.getFBUserVerify(loginDetails
                                    .getEmail(), loginDetails.getName(),
                            loginDetails.getIs_fb(), andId, regId,
                            loginDetails.getAccessToken(), loginDetails.getDev(),
                            loginDetails.getFb_id(), loginDetails.getCountry_code(),
                            loginDetails.getDob(), loginDetails.getGender(),
                            verName, "", StringUtils.encrypt(uid), cleverTapId, referrerBlock, "0", Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer);
                } else if (loginDetails.getIs_fb().equalsIgnoreCase("2")) {
                    logDetails = evrorexServices.getTwitterUserVerify(loginDetails.getEmail(),
                            loginDetails.getFb_id(), loginDetails.getName(), loginDetails.getIs_fb(), loginDetails.getAccessToken(),
                            loginDetails.getDev(), cleverTapId, andId, regId, loginDetails.getCountry_code(), verName, "", StringUtils.encrypt(uid), referrerBlock, "0",
                            Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer);
                } else if (loginDetails.getType().equalsIgnoreCase("3")) {
                    // Unlike the other calls, this one sends the user id rather than the email,
                    // passes the stored googleId and omits the encrypted uid.
                    logDetails = evrorexServices.getGoogleUserVerify(loginDetails.getUserId(), loginDetails.getName(),
                            verName, loginDetails.getAccessToken(), "",
                            regId, loginDetails.getType(), andId, cleverTapId, referrerBlock, "0", Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer, googleId, loginDetails.getDev());

                } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                    // Account creation sends the password and googleId along with the usual device
                    // and referral fields.
                    logDetails = evrorexServices.createAccount(verName, "", loginDetails.getCountry_code(), loginDetails.getDev(), loginDetails.getEmail(), loginDetails.getName(), loginDetails.getPassword(), regId, loginDetails.getType(), andId, StringUtils.encrypt(uid), cleverTapId, referrerBlock, "0", Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer, googleId);
                } else if (loginDetails.getType().equalsIgnoreCase("5")) {
                    logDetails = evrorexServices.signInWithPassword(loginDetails.getEmail(), loginDetails.getPassword(), loginDetails.getType(), andId, regId, loginDetails.getDev(), loginDetails.getCountry_code(), verName, "", StringUtils.encrypt(uid), cleverTapId, referrerBlock, "0", Build.MANUFACTURER + " " + Build.MODEL, lang, contr, referrer);
                }

            }
            // The inner catch handles only OutOfMemoryError; IOException and other exceptions fall
            // to the outer catch, and both paths leave userResult null.
            try {
                Response<UserNew> userResponse = logDetails.execute();
                // Retrofit returns a null body for non-2xx responses, so an HTTP error also
                // reaches onPostExecute as null.
                userResult = userResponse.body();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userResult;
    }

    /**
     * Branch order matters: the email-link flag "1" is tested first, then the server's
     * userWithoutPass flag, then email-link "0", and only then the status code. The first matching
     * branch decides the single callback.
     */
    @Override
    public void onPostExecute(UserNew result) {
        super.onPostExecute(result);
        try {
            // A null result covers network errors, HTTP errors and exceptions alike, so all of
            // them show the same localized error_fetching text.
            if (result == null) {
                if (iLoginTask != null) {
                    iLoginTask.onLoginTaskFailed(context.getResources().getString(R.string.error_fetching));
                }
                return;
            }
            // Stored for every non-null result, before any branch, including failures.
            UserPrefs.getInstance(context).putStringValue("login_partner_id", result.getPartnerId());
            AppsFlyerTracker tracker = new AppsFlyerTracker(context);
            // Email-link entry only passes the decrypted email on; nothing is saved and no token
            // is stored in this branch.
            if (!TextUtils.isEmpty(loginDetails.getFromEmailLink()) && loginDetails.getFromEmailLink().equalsIgnoreCase("1") && result.getEmail() != null && !TextUtils.isEmpty(result.getEmail())) {
                if (iLoginTask != null) {
                    String email = StringUtils.decrypt(result.getEmail(), "");
                    String isFromEmailLink = loginDetails.getFromEmailLink();
                    iLoginTask.onUserAccessWithEmailLink(email, isFromEmailLink);
                }
            } else if (result.getUserWithoutPass() != null && result.getUserWithoutPass().equalsIgnoreCase("1") && result.getEmail() != null && !TextUtils.isEmpty(result.getEmail())) {
                if (iLoginTask != null) {
                    String email = StringUtils.decrypt(result.getEmail(), "");
                    iLoginTask.onUserAccessWithoutPassLogin(email);
                }

            } else if (!TextUtils.isEmpty(loginDetails.getFromEmailLink()) && loginDetails.getFromEmailLink().equalsIgnoreCase("0") && result.getEmail() != null && !TextUtils.isEmpty(result.getEmail()) && result.getUserId() != null && !TextUtils.isEmpty(result.getUserId())) {
                if (iLoginTask != null) {
                    String email = StringUtils.decrypt(result.getEmail(), "");
                    String isFromEmailLink = loginDetails.getFromEmailLink();
                    String userId = StringUtils.decrypt(result.getUserId(), "");
                    iLoginTask.onUserAccessWithEmailLink(email, isFromEmailLink);
                    saveUSRRecord(loginDetails, result, userId, "email");
                }
            } else {

                // A null status throws here and is swallowed by the outer catch, so no callback
                // runs for such a reply.
                if (result.getStatus().equalsIgnoreCase("1") && result.getUserId() != null) {
                    Log.e("loginresult", result.toString());
                    String userId = StringUtils.decrypt(result.getUserId(), "");
                    // Stores the encoded password under the encoded email as key before the user
                    // id is checked, so it is written even when the login is then rejected.
                    UserPrefs.getInstance(context).putString(StringUtils.encode(loginDetails.getEmail()), StringUtils.encode(loginDetails.getPassword()));
                    // User ids "-1", "-2", "0" and "-3", or a publisher flag of "1", are treated
                    // as rejected logins: the server reason is logged and shown and screenLevel is
                    // set to 2.
                    if (userId.equals("-1") || userId.equals("-2") || userId.equals("0") || userId.equals("-3") || result.getIs_publisher().equalsIgnoreCase("1")) {
                        sendClevertapLog(result.getReason());
                        if (iLoginTask != null) {
                            iLoginTask.onLoginTaskFailed(result.getReason());
                            new EventTracker().trackLoginAction("email","action","failure",type,"fullscreen_L2");
                            if(context !=null && context instanceof LoginNewActivity){
                                ((LoginNewActivity) context).screenLevel = 2;
                            }
                        }
                        return;
                    } else {
                        // A new registration (type "4") that the server marks with isConsert "1"
                        // goes to the email-preferences screen without saving; the caller receives
                        // loginDetails and result to continue from there.
                        if (loginDetails.getType().equalsIgnoreCase("4") && result.getIsConsert() != null && result.getIsConsert().equalsIgnoreCase("1")) {
                            if (iLoginTask != null) {
                                iLoginTask.showEmailPreferences(loginDetails, result);
                            }
                        } else {
                            saveUSRRecord(loginDetails, result, userId, "email");
                        }
                    }
                } else {
                    String msg;
                    String msgAppsFlyer;
                    // Labels the failed method for tracking; the is_fb codes are tested before
                    // types "4" to "6", so type "5" with is_fb "0" becomes "LoginWithPassword",
                    // but type "5" with is_fb "1" becomes "Facebook".
                    if (loginDetails.getType().equalsIgnoreCase("0")) {
                        msgAppsFlyer = "OTP";
                    } else if (loginDetails.getType().equalsIgnoreCase("0")) {
                        msgAppsFlyer = "OTP";
                    } else if (loginDetails.getIs_fb().equals("1")) {
                        msgAppsFlyer = "Facebook";
                    } else if (loginDetails.getIs_fb().equals("2")) {
                        msgAppsFlyer = "Twitter";
                    } else if (loginDetails.getIs_fb().equals("3")) {
                        msgAppsFlyer = "Google";
                    } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                        msgAppsFlyer = "Registration";
                    } else if (loginDetails.getType().equalsIgnoreCase("5") || loginDetails.getType().equalsIgnoreCase("6")) {
                        msgAppsFlyer = "LoginWithPassword";
                    } else {
                        msgAppsFlyer = "";
                    }

                    // Registration failures and login failures go to separate tracking calls; both
                    // send the server reason as Error, or a fixed connection message when the
                    // reason is null or empty.
                    if (loginDetails.getType().equalsIgnoreCase("4")) {
                        HashMap<String, Object> trkRegsAction = new HashMap<String, Object>();
                        trkRegsAction.put("OS", "Android");
                        trkRegsAction.put("Action", "Failure");
                        trkRegsAction.put("Type", "Registration");
                        if (result.getReason() != null && !result.getReason().equalsIgnoreCase("")) {
                            trkRegsAction.put("Error", result.getReason());
                        } else {
                            trkRegsAction.put("Error", "Please Check Your Internet Connection");
                        }
                        AppUtils.trackRegistration(context,trkRegsAction,"","");
                        tracker.logRegistration(trkRegsAction);
                    } else {
                        HashMap<String, Object> trkLoginAction = new HashMap<String, Object>();
                        trkLoginAction.put("OS", "Android");
                        trkLoginAction.put("Action", "Failure");
                        trkLoginAction.put("Type", msgAppsFlyer);
                        if (result.getReason() != null && !result.getReason().equalsIgnoreCase("")) {
                            trkLoginAction.put("Error", result.getReason());
                        } else {
                            trkLoginAction.put("Error", "Please Check Your Internet Connection");
                        }
                        AppUtils.trackLogin(context,trkLoginAction,"","");
                        tracker.logLogin(trkLoginAction);
                    }
                    // Status "2" opens the email popup instead of showing any error message.
                    if (result.getStatus() != null && result.getStatus().equals("2")) {
                        if (iLoginTask != null) {
                            iLoginTask.showEmailPopupForFB();
                        }
                    } else {
                        // A non-empty server message is shown as is; otherwise the user sees the
                        // localized error_fetching text while the error log receives the English
                        // literal.
                        if (result.getMsg() != null && !result.getMsg().equalsIgnoreCase("")) {
                            msg = result.getMsg();
                            if (iLoginTask != null) {
                                new EventTracker().trackLoginAction(msgAppsFlyer,"action","failure",type,"fullscreen_L2");
                                if(context !=null && context instanceof LoginNewActivity){
                                    ((LoginNewActivity) context).screenLevel = 2;
                                }
                                iLoginTask.onLoginTaskFailed(msg);
                            }
                            sendClevertapLog(msg);
                        } else {
                            msg = "Error fetching details from server. Please try again after some time";
                            if (iLoginTask != null) {
                                iLoginTask.onLoginTaskFailed(context.getResources().getString(R.string.error_fetching));
                                new EventTracker().trackLoginAction(msgAppsFlyer,"action","failure",type,"fullscreen_L2");
                                if(context !=null && context instanceof LoginNewActivity){
                                    ((LoginNewActivity) context).screenLevel = 2;
                                }
                            }
                            sendClevertapLog(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while handling the result is swallowed, so the listener may
            // receive no callback at all.
            e.printStackTrace();
        }
    }

    /**
     * Saves a verified login: it stores the token, writes the user row and preferences, sends
     * success tracking and finally calls onLoginTaskSuccess. A sentinel user id skips all of this
     * except the token write.
     */
    private void saveUSRRecord(LoginDetailsNew loginDetails, UserNew result, String userId, String isNew) {
        try {
            if (loginDetails != null) {
                // The token is written with commit, which blocks until the preference file is
                // saved, and only when non-empty.
                if (result.getToken() != null && !result.getToken().equalsIgnoreCase("")) {
                    SharedPreferences tknPref = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editTkn = tknPref.edit();
                    editTkn.putString("MGZ_TKN", result.getToken());
                    editTkn.commit();
                }
            }

            // Decrypted before the id check, so a decrypt failure aborts the save through the
            // catch.
            String uuId = StringUtils.decrypt(result.getUuid(), "");
            String lib_id = StringUtils.decrypt(result.getLibraryId(), "");
            String email = StringUtils.decrypt(result.getEmail(), "");

            // Same sentinel ids as onPostExecute; for them nothing is saved and no success
            // callback runs.
            if (!userId.equals("-1") && !userId.equals("-2") && !userId.equals("0") && !userId.equals("-3")) {
                ContentValues vals = new ContentValues();
                vals.put("uuid", uuId);
                vals.put("user_id", userId);
                vals.put("is_publisher", "" + result.getIs_publisher());
                vals.put("lib_usr_id", "" + lib_id);
                vals.put("is_fb_usr", "" + loginDetails.getType());
                // When is_fb is "2" the name is stored encoded; for every other is_fb value it is
                // stored as received.
                if (loginDetails.getIs_fb().equalsIgnoreCase("2")) {
                    vals.put("usr_f_name", "" + StringUtils.encode(loginDetails.getName()));
                } else {
                    vals.put("usr_f_name", "" + loginDetails.getName());
                }
                vals.put("usr_email", "" + email);
                vals.put("usr_img", "" + loginDetails.getUsr_img());
                vals.put("fb_graph_id", "" + loginDetails.getFbGraphgId());

                vals.put("is_new_user", "0");
                vals.put("gender", "" + loginDetails.getGender());
                vals.put("year", "" + loginDetails.getYear());

                if (result.getNickname() != null) {
                    vals.put("nick_name", "" + result.getNickname());
                } else {
                    vals.put("nick_name", "");
                }
                // Null rating or block values become empty strings so the string checks below
                // cannot throw.
                String parental_rating = result.getAgeRating();
                String age_blocked = result.getAgeBlocked();
                if(parental_rating == null) parental_rating = "";
                if(age_blocked == null) age_blocked = "";
                SharedPreferences referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                String referrerAgeBlock = referralPrefs.getString("referrer_age_block", "");
                // Any non-empty referral age block other than "0" forces the block to "1"; for
                // example a null server value with referral "1" stores age_block "1".
                if (!referrerAgeBlock.isEmpty() && !referrerAgeBlock.equals("0")) {
                    age_blocked = "1";
                }
                // The raw rating is saved to parental_age before "4" is mapped to "3". The mapped
                // rating goes into the row only when no referral rating exists or when it is
                // lower: server "2" with referral "3" is stored, server "4" with referral "3"
                // becomes 3, which is not lower, so it is skipped.
                if (!parental_rating.isEmpty() && !parental_rating.equals("0") && !parental_rating.equals("-1")) {
                    UserPrefs.getInstance(context).putStringValue("parental_age", parental_rating);
                    if (parental_rating.equals("4")) {
                        parental_rating = "3";
                    }
                    String referrerRating = referralPrefs.getString("referrer_age_rating", "");
                    if(referrerRating.equals("") || AppUtils.parseIntSafe(parental_rating) < AppUtils.parseIntSafe(referrerRating)){
                        vals.put("age_rating", parental_rating);
                        UserPrefs.getInstance(context).setBoolean("selected_parental_control", true);
                    }
                }
                // An empty or "-1" block leaves age_block out of the row entirely.
                if (!age_blocked.isEmpty() && !age_blocked.equals("-1")) {
                    vals.put("age_block", age_blocked);
                }

                // Clears the guest session, including the uid read by doInBackground, which is
                // reset to "0" so the next login sends that instead of the guest id.
                UserPrefs.getInstance(context).setBoolean("guest_link", false);
                UserPrefs.getInstance(context).putStringValue("guest_purchase_order_id", "");
                UserPrefs.getInstance(context).putStringValue("guest_user_unique_id", "");
                UserPrefs.getInstance(context).putStringValue("uid", "0");
                UserPrefs.getInstance(context).putStringValue("uuid", "0");
                UserPrefs.getInstance(context).putStringValue("email", "");
                UserPrefs.getInstance(context).putStringValue("isNewUser", "0");
                UserPrefs.getInstance(context).putStringValue("guest_purchase", "0");
                UserPrefs.getInstance(context).putStringValue("goldEndDateNew", result.getGoldEndDate());
                UserPrefs.getInstance(context).putStringValue("goldFreeTrialClaimedNew", result.getGoldFreetrialClaimed());
                // The analytics user id is set before the row is saved; an exception after this
                // point leaves the row written but skips tracking and the callback.
                Analytics.setUserId(userId);
                evrorexDBHelper.saveUserDetails(vals);
                // isMobExists is stored only for users whose country code is "IN".
                if (userDetails.getCountry_Code().equals("IN")) {
                    UserPrefs.getInstance(context).putStringValue("isMobExists", result.getIsMobExist());
                }
                // Unlike the failure path, this mapping uses type codes "1" to "3" rather than
                // is_fb, so the same login can get different labels on success and failure.
                String msgAppsFlyer = "";
                type = isNew;
                if (loginDetails.getType().equalsIgnoreCase("0")) {
                    msgAppsFlyer = "OTP";
                } else if (loginDetails.getType().equals("1")) {
                    msgAppsFlyer = "Facebook";
                } else if (loginDetails.getType().equals("2")) {
                    msgAppsFlyer = "Twitter";
                } else if (loginDetails.getType().equals("3")) {
                    msgAppsFlyer = "Google";
                } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                    msgAppsFlyer = "Registration";
                } else if (loginDetails.getType().equalsIgnoreCase("5") || loginDetails.getType().equalsIgnoreCase("6")) {
                    msgAppsFlyer = "LoginWithPassword";
                }
                // Successful registrations are always reported with type "Email", whatever sign-up
                // method was used.
                if (msgAppsFlyer.equalsIgnoreCase("Registration")) {
                    HashMap<String, Object> trkRegsAction = new HashMap<String, Object>();
                    trkRegsAction.put("OS", "Android");
                    trkRegsAction.put("Action", "Success");
                    trkRegsAction.put("Type", "Email");
                    AppUtils.trackRegistration(context,trkRegsAction,userId,email);
                    new AppsFlyerTracker(context).logRegistration(trkRegsAction);
                } else {
                    HashMap<String, Object> trkLoginAction = new HashMap<String, Object>();
                    trkLoginAction.put("OS", "Android");
                    trkLoginAction.put("Action", "Success");
                    trkLoginAction.put("Type", msgAppsFlyer);
                    AppUtils.trackLogin(context,trkLoginAction,userId,email);
                    new AppsFlyerTracker(context).logLogin(trkLoginAction);
                }
                // Types "4" and "6" report onLoginTaskSuccess(false); every other type reports
                // true, so type "5" passes true.
                if (!loginDetails.getType().equalsIgnoreCase("4") && !loginDetails.getType().equalsIgnoreCase("6")) {
                    if (iLoginTask != null) {
                        new EventTracker().trackLoginAction(msgAppsFlyer, "action", "success", type, "fullscreen_L2");
                        if(context !=null && context instanceof LoginNewActivity){
                            ((LoginNewActivity) context).screenLevel = 2;
                        }
                        iLoginTask.onLoginTaskSuccess(true);
                    }
                } else {
                    if (iLoginTask != null) {
                        new EventTracker().trackLoginAction(msgAppsFlyer, "action", "success", type, "fullscreen_L2");
                        if(context !=null && context instanceof LoginNewActivity){
                            ((LoginNewActivity) context).screenLevel = 2;
                        }
                        iLoginTask.onLoginTaskSuccess(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one error event carrying the message and device id; onPostExecute calls it for
     * rejected ids and for server error messages, but not for a null result.
     */
    private void sendClevertapLog(String msg) {
        HashMap<String, Object> cleverTapParams = new HashMap<>();
        cleverTapParams.put("Action","Verify Auth");
        cleverTapParams.put("Msg",msg);
        cleverTapParams.put("Page","Login Page");
        cleverTapParams.put("Type","Error");
        cleverTapParams.put("DeviceId", AppUtils.getDeviceId(context));
        AppUtils.sendLogEvent(context,cleverTapParams);
    }
}
