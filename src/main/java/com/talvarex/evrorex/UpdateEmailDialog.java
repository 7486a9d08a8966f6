/*
 * Runs a dialog-style screen where the signed-in user adds or confirms an email address. Submit
 * first checks the email through UpdateEmailNewFlowTask. If a callback says the email already
 * exists, the screen switches to password mode, and the button text "Log in" then routes to
 * VerifyPasswordNewFlowTask. The OTP link switches to code mode instead, and Submit then runs
 * LoginTask. Every success path saves the user through saveVerifiedUser or LoginTask, then runs
 * CheckSyncTask and SyncTask, and onSyncCompleted closes the screen with result 111. The current
 * mode lives only in the views (the button text and the visibility of the password and OTP
 * layouts), and closing by skip gives 77 while back with skip hidden gives 78.
 */
package com.talvarex.evrorex;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.OtpVerify;
import com.talvarex.evrorex.login.tasks.LoginTask;
import com.talvarex.evrorex.login.tasks.SendEmailOTPTask;
import com.talvarex.evrorex.login.tasks.UpdateEmailNewFlowTask;
import com.talvarex.evrorex.login.tasks.VerifyPasswordNewFlowTask;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.NewlogModel;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.task.CheckSyncTask;
import com.talvarex.evrorex.task.FavMagMetaTask;
import com.talvarex.evrorex.task.SyncLogOutTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.task.TokenRegistrationTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.Values;
import com.flurry.android.FlurryAgent;

import app.crypto.AesHelper;
import app.crypto.StringUtils;
import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

public class UpdateEmailDialog extends AppCompatActivity implements View.OnClickListener, UpdateEmailNewFlowTask.IUpdateEmailNewTask, SendEmailOTPTask.ISendEmailOTPTask, LoginTask.ILoginTask, CheckSyncTask.CheckSyncListener, SyncTask.SyncCompletedListener, VerifyPasswordNewFlowTask.IVerifyPasswordNewTask {

    /**
     * Bound in onCreate. The submit button's text doubles as the mode flag that onClick compares
     * against "Log in".
     */
    EditText emailInput, passwordInput, otpInput;
    TextView submitButton, forgotPasswordText, resendOtpText, skipText;
    LinearLayout clickHereOtpLayout, passwordLayout, otpLayout;
    /**
     * Holds a comma-separated list of every email this screen has sent for password login, under
     * the key "email"; autoEmailEditor below writes it.
     */
    private SharedPreferences autoEmailPrefs;
    private SharedPreferences.Editor autoEmailEditor;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    /**
     * Copied from the stored user at onCreate; the value "IN" picks the "M -" engagement labels
     * and anything else picks "E -".
     */
    private String countryCode;
    /**
     * Opened in onCreate before any read. It supplies userDetails and the user row that
     * callCheckSync and onCheckSyncCompleted read, and saveVerifiedUser writes to it.
     */
    MagazineDatabase userStore;
    UserDetails userDetails;
    /**
     * Assigned inside a background job started from onCreate, so it stays null until that job has
     * run; onCheckSyncCompleted hands it to SyncTask.
     */
    private MagazineApiClient dataStore;
    /**
     * Left null if the AesHelper constructor throws in onCreate; saveVerifiedUser then fails at
     * its first decrypt, and its catch absorbs the failure.
     */
    private AesHelper cipher;
    private String cleverTapId;
    /**
     * Chooses a full sync (true) or a partial sync (false) in onCheckSyncCompleted;
     * onLoginTaskSuccess sets it.
     */
    private boolean loginSuccess = false;
    /**
     * Set by onRegSuccess from the verify response, with "0" when the response carries no value;
     * goldTrialMessage below changes only when a value is present.
     */
    private String goldTrialClaimed = "0";
    private String goldTrialMessage = "";


    /**
     * Required by an implemented callback interface; this screen does nothing on it, and the same
     * holds for the other empty overrides below.
     */
    @Override
    public void onUserAccessWithoutPassLogin(String email) {

    }

    @Override
    public void onUserAccessWithEmailLink(String email, String isFromEmailLink) {

    }

    @Override
    public void showEmailPreferences(LoginDetailsNew loginDetailsNew, UserNew userNew) {

    }

    /**
     * Switches to password mode. Locking the email field keeps the checked address as the one that
     * logs in, and the "Log in" text makes the next Submit go to attemptPasswordLogin. The verify
     * argument is not read.
     */
    @Override
    public void isEmailExists(OtpVerify verify) {
        showFormHideProgress();
        emailInput.setEnabled(false);
        passwordLayout.setVisibility(View.VISIBLE);
        submitButton.setText("Log in");

    }

    @Override
    public void isNewEmail(OtpVerify otpVerify) {
            // Takes the same save path as a successful login: not a Facebook login, DB-login
            // tracking, login type "7".
            saveVerifiedUser(otpVerify,false,true,"7");
    }

    @Override
    public void isEmailVerificationFailed(String errorLog) {
        showFormHideProgress();
        showDisplayMessage(errorLog);

    }

    @Override
    public void isLoginSuccess(OtpVerify verify) {
        saveVerifiedUser(verify,false,true, "7");
    }

    @Override
    public void isLoginFailed(String errorLog) {
        showFormHideProgress();
        showDisplayMessage(errorLog);

    }

    @Override
    public void showEmailPopupForFB() {

    }


    /**
     * Reads the CleverTap ID from the SDK's default instance. Any exception is only printed, which
     * leaves cleverTapId null, and it is passed on to the tasks as it is.
     */
    private void getCleverTapId() {
        try {
            CleverTapAPI cleverTapApi = CleverTapAPI.getDefaultInstance(this);
            cleverTapId = cleverTapApi.getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the DynamoDB client
     */
    private void initDynamoDbInstance() {
        // The client is built in doInBackground, so onCreate continues without waiting and
        // dataStore is filled in only after this job runs.
        new CoroutineAsyncTask<Void, Void, Void>("initDynamoDbInstance") {
            @Override
            public Void doInBackground(Void... params) {
                dataStore = new MagazineApiClient(UpdateEmailDialog.this);
                return null;
            }
        }.execute();
    }
    /**
     * Does nothing when no view has focus, because the keyboard is closed through the focused
     * view's window token.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs when check-sync reports "Logout": it starts SyncLogOutTask and shows the
     * authentication-failure toast, and no further sync follows.
     */
    private void logoutUser() {
        new SyncLogOutTask(this).execute();
        showDisplayMessage(getResources().getString(R.string.authentication_failure));
    }


    /**
     * Shows the submit button and hides the progress bar
     */
    private void showFormHideProgress() {
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks the password only while passwordLayout is visible, so the same check serves the first
     * email-only step. An email with an empty password passes before isEmailExists and fails after
     * it.
     */
    private boolean validateLoginInput() {
        if (emailInput.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (passwordLayout.getVisibility() == View.VISIBLE && passwordInput.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.password_cannotbe_empty));
            return false;
        }
        return true;
    }

    /*
     * To call login/register with password
     */
    private void attemptPasswordLogin() {
        hideKeyboard();
        if (validateLoginInput()) {
            LoginDetailsNew loginDetails = new LoginDetailsNew();
            if (AppUtils.isValidEmail(emailInput.getText().toString())) {
                loginDetails.setEmail(StringUtils.encodeValue(emailInput.getText().toString()));
                loginDetails.setPassword(StringUtils.encodeValue(passwordInput.getText().toString()));
                loginDetails.setCountry_code(userDetails.getCountry_Code());
                loginDetails.setType("5");
                loginDetails.setDev("android");
                if (AppUtils.hasActiveTransport(this)) {
                    String emailDb = autoEmailPrefs.getString("email", null);
                    if (emailDb != null && !emailDb.equalsIgnoreCase("")) {
                        if (!Arrays.asList(emailDb.split(",")).contains(emailInput.getText().toString().trim()))
                            emailDb = emailDb + "," + emailInput.getText().toString().trim();
                    } else emailDb = emailInput.getText().toString().trim();
                    autoEmailEditor.putString("email", emailDb);
                    // commit writes synchronously, so the list is on disk before the verification
                    // request begins.
                    autoEmailEditor.commit();
                    verifyPassword(loginDetails);
                } else {
                    showFormHideProgress();
                    showDisplayMessage(getResources().getString(R.string.no_internet));
                }
            } else {
                showDisplayMessage(getResources().getString(R.string.invalid_email));
            }
        } else {
            showFormHideProgress();
        }
    }

    /**
     * Persists a verified account. It stores the session token, decrypts the identity fields,
     * builds the user row with age settings, resets guest prefs and saves the row. It then starts
     * the sync chain through onRegSuccess and sends a registration or login tracking event.
     */
    private void saveVerifiedUser(OtpVerify verify, boolean isFBLogin, boolean isDBLogin, String loginType) {
        try {
            // The token is written to "usersync"/"MGZ_TKN" only when it is non-empty; an empty
            // token leaves the earlier value in place.
            if (verify != null && verify.getToken() != null && !verify.getToken().equalsIgnoreCase("")) {
                SharedPreferences userSyncPrefs = getSharedPreferences("usersync", MODE_PRIVATE);
                SharedPreferences.Editor userSyncEditor = userSyncPrefs.edit();
                userSyncEditor.putString("MGZ_TKN", verify.getToken());
                userSyncEditor.commit();
            }
            Values values = Values.getInstance();
            // uuid, user id and email arrive encrypted and are decrypted with the login key. A
            // null verify or a null cipher throws here, so nothing is saved and the sync chain
            // never starts.
            String uuID = cipher.decrypt(verify.getUuid(), values.loginKey());
            String userId = cipher.decrypt(verify.getUserId(), values.loginKey());
            String email = cipher.decrypt(verify.getEmail(), values.loginKey());

            ContentValues contentValues = new ContentValues();
            contentValues.put("uuid", uuID);
            contentValues.put("user_id", userId);
            // String concatenation turns a null first name or email into the text "null" rather
            // than a null column.
            contentValues.put("usr_f_name", verify.getFname() + "");
            contentValues.put("usr_email", email + "");
            contentValues.put("is_fb_usr", loginType + "");
            //checking if the user added nick name or not
            if (verify.getNickname() != null)
                contentValues.put("nick_name", verify.getNickname() + "");
            else
                contentValues.put("nick_name", "");
            //checking if the age rating or not
            String ageP = verify.getAgeRate();
            String ageR = verify.getAgeBlocked();

            if (ageP == null)
                ageP = "";
            if (ageR == null)
                ageR = "";

            // A referral with a non-empty block value other than "0" forces age_block to "1",
            // whatever the server sent.
            String comeFromReferrer = getSharedPreferences("referral", MODE_PRIVATE).getString("referrer_age_block", "");
            if (!comeFromReferrer.isEmpty() && !comeFromReferrer.equals("0"))
                ageR = "1";

            // A real rating is one that is not empty, "0" or "-1". The raw rating goes to
            // parental_age first, and then "4" is stored as "3". For example, "4" with no referrer
            // rating stores parental_age "4" and age_rating "3"; with a referrer rating of "2", 3
            // < 2 fails, so no age_rating is written.
            if (!ageP.isEmpty() && !ageP.equals("0") && !ageP.equals("-1")) {
                UserPrefs.getInstance(UpdateEmailDialog.this).putStringValue("parental_age", ageP);
                if (ageP.equals("4")) {
                    ageP = "3";
                }

                String referrerStoredAgeRating = getSharedPreferences("referral", MODE_PRIVATE).getString("referrer_age_rating", "");
                if (referrerStoredAgeRating.equals("") || AppUtils.parseIntSafe(ageP) < AppUtils.parseIntSafe(referrerStoredAgeRating)) {
                    contentValues.put("age_rating", ageP);
                    UserPrefs.getInstance(UpdateEmailDialog.this).setBoolean("selected_parental_control", true);
                }
            }
            // "0" is still written as a block value; only an empty value or "-1" is skipped.
            if (!ageR.isEmpty() && !ageR.equals("-1")) {
                contentValues.put("age_block", ageR);
            }

            // Sets the guest-side entries in UserPrefs to fixed values before the account row is
            // saved.
            UserPrefs.getInstance(UpdateEmailDialog.this).putStringValue("uid", "0");
            UserPrefs.getInstance(UpdateEmailDialog.this).putStringValue("uuid", "0");
            UserPrefs.getInstance(UpdateEmailDialog.this).putStringValue("email", "");
            UserPrefs.getInstance(UpdateEmailDialog.this).putStringValue("isNewUser", "0");
            UserPrefs.getInstance(UpdateEmailDialog.this).putStringValue("guest_purchase", "0");

            userStore.saveUserDetails(contentValues);

            // Starts the check-sync chain. Both callers pass isFBLogin false, so onRegSuccess ends
            // with loginSuccess false and the sync that follows is partial.
            onRegSuccess(verify, isFBLogin, isDBLogin);
            // Both callers pass true, so this screen records a registration event with Type
            // "Mobile"; the else branch would record a login with Type "Email".
            if (isDBLogin) {
                HashMap<String, String> mapValue = new HashMap<>();
                mapValue.put("OS", "Android");
                mapValue.put("Action", "Success");
                mapValue.put("Type", "Mobile");
                AppUtils.trackRegistration(UpdateEmailDialog.this, mapValue, userId, email);
                new AppsFlyerTracker(this).logRegistration(mapValue);
            } else {
                HashMap<String, String> mapValue = new HashMap<>();
                mapValue.put("OS", "Android");
                mapValue.put("Action", "Success");
                mapValue.put("Type", "Email");
                AppUtils.trackLogin(UpdateEmailDialog.this, mapValue, userId, email);
                new AppsFlyerTracker(this).logLogin(mapValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /*
     * To get email otp
     */

    private void sendEmailOtp(String email) {
        if (AppUtils.isValidEmail(email)) {
            if (AppUtils.hasActiveTransport(this)) {
                SendEmailOTPTask sendEmailOTPTask = new SendEmailOTPTask("SendEmailOTPTask");
                sendEmailOTPTask.execute(this, email, this, userDetails.getCountry_Code(), cleverTapId);
            } else {
                showFormHideProgress();
                showDisplayMessage(getResources().getString(R.string.no_internet));
            }
        } else {
            showDisplayMessage(getResources().getString(R.string.invalid_email));
        }
    }

    /**
     * Status "1" means the code was sent, and only the form is restored. Any other status shows
     * the server's reason, or a generic error when there is no reason or no response.
     */
    @Override
    public void onSendEmailOTPResult(NewlogModel mNewlogModel) {
        showFormHideProgress();
        if (mNewlogModel != null) {
            if (mNewlogModel.getStatus() != null && mNewlogModel.getStatus().equalsIgnoreCase("1")) {
            } else {
                showFormHideProgress();
                showDisplayMessage(mNewlogModel.getReason() != null ? mNewlogModel.getReason() : getResources().getString(R.string.error_fetching));
            }
        } else {
            showFormHideProgress();
            showDisplayMessage(getResources().getString(R.string.error_fetching));
        }
    }

    /**
     * Hides the submit button and shows the progress bar
     */
    private void showProgressHideForm() {
        submitButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the stored user id and mobile with the trimmed email and the encodeSecret form of the
     * trimmed password; the outcome comes back through this activity's callbacks. The
     * mLoginDetails argument is not read.
     */
    private void verifyPassword(LoginDetailsNew mLoginDetails) {
        if (AppUtils.hasActiveTransport(this)) {
            VerifyPasswordNewFlowTask verifyPasswordNewFlowTask = new VerifyPasswordNewFlowTask("VerifyPasswordNewFlowTask");
            verifyPasswordNewFlowTask.setParams(this, this,userDetails.getUserID(), userDetails.getUsrMob(), emailInput.getText().toString().trim(), StringUtils.encodeSecret(passwordInput.getText().toString().trim()), userDetails.getCountry_Code(), cleverTapId);
            verifyPasswordNewFlowTask.execute();
        } else {
            showFormHideProgress();
            showDisplayMessage(getResources().getString(R.string.no_internet));
        }
    }

    /*
     * To display toast message
     */
    private void showDisplayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Requires both the email and the OTP; the OTP's format is left to the server.
     */
    private boolean validateOtpInput() {
        if (emailInput.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (otpInput.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.otp_cannotbe_empty));
            return false;
        }
        return true;
    }

    /**
     * Builds an OTP login tied to the current user: type "0", updateMob "1", the stored uid, and
     * device details from Build. LoginTask is given userStore and userDetails and answers through
     * onLoginTaskSuccess or onLoginTaskFailed.
     */
    private void loginWithOtp() {
        if (validateOtpInput()) {
            if (AppUtils.isValidEmail(emailInput.getText().toString())) {
                LoginDetailsNew mLoginDetails = new LoginDetailsNew();
                mLoginDetails.setType("0");
                mLoginDetails.setOtp(otpInput.getText().toString());
                mLoginDetails.setUid(userDetails.getUserID());
                mLoginDetails.setUpdateMob("1");
                mLoginDetails.setEmail(StringUtils.encodeValue(emailInput.getText().toString()));
                mLoginDetails.setDevice_name(Build.DEVICE);
                mLoginDetails.setDevice_model(Build.MODEL);
                mLoginDetails.setManufacturer(Build.MANUFACTURER);
                mLoginDetails.setDevice_hardware(Build.HARDWARE);
                mLoginDetails.setFingerprint(Build.FINGERPRINT);
                mLoginDetails.setImei("");
                mLoginDetails.setOs_version(Build.VERSION.RELEASE);
                // The language is sent as a display name in the device's current language, not as
                // a language code.
                mLoginDetails.setLanguage(getResources().getConfiguration().locale.getDisplayLanguage());
                mLoginDetails.setDevice_id(Build.ID);
                mLoginDetails.setDevice_type(Build.TYPE);
                mLoginDetails.setCountry_code(userDetails.getCountry_Code());
                mLoginDetails.setIs_fb("0");
                mLoginDetails.setFb_id("");
                mLoginDetails.setDev("android");

                if (AppUtils.hasActiveTransport(this)) {
                    LoginTask loginTask = new LoginTask("LoginTask");
                    loginTask.setLoginParams(this, this, userStore, userDetails, mLoginDetails, cleverTapId);
                    loginTask.execute();
                } else {
                    showFormHideProgress();
                    showDisplayMessage(getResources().getString(R.string.no_internet));
                }
            } else {
                showFormHideProgress();
                showDisplayMessage(getResources().getString(R.string.invalid_email));
            }
        } else {
            showFormHideProgress();
        }
    }

    /**
     * With skip hidden (skip count over 10, or an "isFrom" extra), back closes with result 78.
     * Otherwise back counts as one more skip and leaves through the default handling.
     */
    @Override
    public void onBackPressed() {
        if (skipText.getVisibility() == View.GONE) {
            setResult(78, new Intent());
            finish();
        } else {
            // The default of 1 means the first skip stores 2; the count is shared with the skip
            // button and read in onCreate.
            int skipCount = UserPrefs.getInstance(UpdateEmailDialog.this).getIntWithDefault("magz_skip_read_count", 1);
            skipCount = skipCount + 1;
            UserPrefs.getInstance(UpdateEmailDialog.this).putInt("magz_skip_read_count", skipCount);
            super.onBackPressed();
        }
    }

    @Override
    public void onLoginTaskFailed(String errorLog) {
        showFormHideProgress();
        showDisplayMessage(errorLog);
    }

    /**
     * Stores the flag before callCheckSync because onCheckSyncCompleted reads it to pick a full or
     * a partial sync.
     */
    @Override
    public void onLoginTaskSuccess(boolean success) {
        loginSuccess = success;
        callCheckSync();
    }

    /**
     * Reads the saved user again so the row just written is used. With no user id nothing starts,
     * and onSyncCompleted is never reached.
     */
    public void callCheckSync() {
        String uId;
        UserDetails details = userStore.getUserDetails();
        uId = details.getUserID();
        if (uId != null && !uId.equalsIgnoreCase("")) {
            FlurryAgent.onStartSession(this);
            FlurryTracker tracker = new FlurryTracker(getApplicationContext());
            // A short analytics session wraps one sync event, tagged "LoginActivity" with the user
            // id.
            tracker.logIssueSyncLog("LoginActivity", uId, "callsync");
            FlurryAgent.onEndSession(this);
            CheckSyncTask checkSyncTask = new CheckSyncTask(this, this);
            checkSyncTask.execute();
        }
    }

    /**
     * Handles three outcomes. "Logout" signs the user out and stops, and "Failure" does nothing.
     * Any other response with a msg starts SyncTask with the stored uid and uuid, then runs a full
     * or a partial sync with the user token, and a null response does nothing.
     */
    @Override
    public void onCheckSyncCompleted(CheckSyncResponse mSync, String type) {
        try {
            UserDetails mUserDetails = userStore.getUserDetails();
            String uid = mUserDetails.getUserID();
            String uuid = mUserDetails.getUuID();
            if (mSync != null && mSync.getStatus() != null && mSync.getStatus().equalsIgnoreCase("Logout")) {
                logoutUser();
                return;
            }
            if (mSync != null && mSync.getStatus() != null && mSync.getStatus().equalsIgnoreCase("Failure")) {
            } else {
                if (mSync != null && mSync.getMsg() != null) {
                    SyncTask syncTask = new SyncTask();
                    syncTask.startSync(UpdateEmailDialog.this, dataStore, userStore, uid, uuid, type, mSync.getMsg());
                    // loginSuccess comes from onLoginTaskSuccess: the LoginTask result for OTP
                    // login, or the Facebook flag (false here) for saveVerifiedUser paths.
                    if (loginSuccess) {
                        syncTask.startFullSync(UserPrefs.getInstance(this).getUserTokenFrom(this));
                    } else {
                        syncTask.startPartialSync(UserPrefs.getInstance(this).getUserTokenFrom(this));
                    }
                }
            }
        } catch (Exception SOE) {
            SOE.printStackTrace();
        }
    }


    /**
     * Keeps the gold-trial status from the response, using "0" when it is absent. Its
     * isFacebookLogin value is passed on as the login-success flag for the sync choice.
     */
    public void onRegSuccess(OtpVerify verify, boolean isFacebookLogin, boolean isDbLogin) {
        if (verify != null && verify.getGoldTrialClaimed() != null) {
            goldTrialClaimed = verify.getGoldTrialClaimed();
            goldTrialMessage = verify.getMsg();
        } else {
            goldTrialClaimed = "0";
        }
        onLoginTaskSuccess(isFacebookLogin);

    }

    /**
     * Runs only while the activity is not finishing. It registers the push token if online,
     * refreshes favourite-magazine metadata and closes with result 111.
     */
    @Override
    public void onSyncCompleted() {
        if (isFinishing()) {
        } else {
            TokenRegistrationTask tokenRegistrationTask = new TokenRegistrationTask(this, true);
            tokenRegistrationTask.sendTokenIfOnline();

            new FavMagMetaTask(this).execute();

            setResult(111, new Intent());
            finish();
        }
    }

    /**
     * Routes clicks. Submit has three outcomes decided by view state: "Log in" text means password
     * login, a visible OTP layout means OTP login, and otherwise the email is checked with the
     * server.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_forgot_password:
                showForgotPasswordFragment(emailInput.getText().toString());
                break;
            case R.id.skip:
                // Counts a skip with the same default as onBackPressed (absent means 1, stored as
                // 2) and closes with result 77.
                int skipCount = UserPrefs.getInstance(UpdateEmailDialog.this).getIntWithDefault("magz_skip_read_count", 1);
                skipCount = skipCount + 1;
                UserPrefs.getInstance(UpdateEmailDialog.this).putInt("magz_skip_read_count", skipCount);
                setResult(77, new Intent());
                finish();
                break;
            case R.id.click_here_otp:
                // Switches to OTP mode before sending. The text "Submit" differs from "Log in", so
                // the next Submit goes to the OTP branch.
                if (AppUtils.isValidEmail(emailInput.getText().toString())) {
                    otpLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);
                    submitButton.setText("Submit");
                    sendEmailOtp(emailInput.getText().toString());

                } else {
                    showDisplayMessage(getResources().getString(R.string.invalid_email));
                }
                break;
            case R.id.btn_resend_otp:
                // Logs the resend under "M - Email Otp" for "IN" and "E - Email Otp" otherwise,
                // then clears the old code before requesting a new one.
                if (countryCode.equals("IN")) {
                    HashMap<String, String> mapValue = new HashMap<>();
                    mapValue.put("OS", "Android");
                    mapValue.put("Engagement", "M - Email Otp");
                    mapValue.put("Page", "Update Email page");
                    AppUtils.trackEngagement(this, mapValue);
                } else {
                    HashMap<String, String> mapValue = new HashMap<>();
                    mapValue.put("OS", "Android");
                    mapValue.put("Engagement", "E - Email Otp");
                    mapValue.put("Page", "Update Email page");
                    AppUtils.trackEngagement(this, mapValue);
                }
                otpInput.setText(null);
                sendEmailOtp(emailInput.getText().toString());
                break;

            case R.id.btnSubmit:
                hideKeyboard();
                // The password is checked only when its layout shows; if validation fails, the
                // progress bar was never shown, so there is nothing to restore.
                if (validateLoginInput()) {
                    if (AppUtils.isValidEmail(emailInput.getText().toString())) {
                        // Progress shows before the branch; each failure path below, or the
                        // callback that follows, calls showFormHideProgress.
                        showProgressHideForm();
                        if (submitButton.getText().toString().equalsIgnoreCase("Log in")) {
                            if (countryCode.equals("IN")) {
                                HashMap<String, String> mapValue = new HashMap<>();
                                mapValue.put("OS", "Android");
                                mapValue.put("Engagement", "M - Email Login");
                                mapValue.put("Page", "Update Email page");
                                AppUtils.trackEngagement(this, mapValue);
                            } else {
                                HashMap<String, String> mapValue = new HashMap<>();
                                mapValue.put("OS", "Android");
                                mapValue.put("Engagement", "E - Email Login");
                                mapValue.put("Page", "Update Email page");
                                AppUtils.trackEngagement(this, mapValue);
                            }
                            attemptPasswordLogin();
                        } else {
                            if (otpLayout.getVisibility() == View.VISIBLE) {
                                // Reads the country from userDetails, the same source countryCode
                                // was copied from in onCreate.
                                if (userDetails.getCountry_Code().equals("IN")) {
                                    HashMap<String, String> mapValue = new HashMap<>();
                                    mapValue.put("OS", "Android");
                                    mapValue.put("Engagement", "M - Email Otp Verify");
                                    mapValue.put("Page", "Update Email page");
                                    AppUtils.trackEngagement(this, mapValue);
                                } else {
                                    HashMap<String, String> mapValue = new HashMap<>();
                                    mapValue.put("OS", "Android");
                                    mapValue.put("Engagement", "E - Email Otp Verify");
                                    mapValue.put("Page", "Update Email page");
                                    AppUtils.trackEngagement(this, mapValue);
                                }
                                hideKeyboard();
                                loginWithOtp();
                            } else {
                                // First step for a new address: it sends the stored mobile, the
                                // trimmed email, an empty third value, the country, cleverTapId
                                // and the user id. The answer returns through this activity's
                                // callbacks.
                                if (AppUtils.hasActiveTransport(this)) {
                                    HashMap<String, String> mapValue = new HashMap<>();
                                    mapValue.put("OS", "Android");
                                    mapValue.put("Engagement", "M - Create account");
                                    mapValue.put("Page", "Update Email page");
                                    AppUtils.trackEngagement(this, mapValue);
                                    hideKeyboard();
                                    UpdateEmailNewFlowTask updateEmailNewFlowTask = new UpdateEmailNewFlowTask("UpdateEmailNewFlowTask");
                                    updateEmailNewFlowTask.setParams(this, this, userDetails.getUsrMob(), emailInput.getText().toString().trim(), "", userDetails.getCountry_Code(), cleverTapId, userDetails.getUserID());
                                    updateEmailNewFlowTask.execute();
                                } else {
                                    showFormHideProgress();
                                    showDisplayMessage(getResources().getString(R.string.no_internet));
                                }
                            }
                        }
                    } else {
                        showDisplayMessage(getResources().getString(R.string.invalid_email));
                    }
                }
                break;
        }
    }

    /**
     * Opens a fixed password-reset page in WebPageActivity.
     */
    public void showForgotPasswordFragment(String userName) {
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("url", "https://www.reader-portal.example/forgot_password?isfromapp=1");
        startActivity(intent);
    }

    /**
     * Sets up in a fixed order: the database opens before userDetails is read, and userDetails
     * must be present because its country code is used at once. The skip count is read before
     * views are bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_email);
        // Outside touches do not close the dialog, so it ends only through skip, back or a
        // completed sync.
        setFinishOnTouchOutside(false);
        userStore = new MagazineDatabase(this);
        userStore.openDatabase();
        initDynamoDbInstance();
        userDetails = userStore.getUserDetails();
        getCleverTapId();
        try {
            // A missing algorithm or padding is only printed, and cipher stays null.
            cipher = new AesHelper();
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        countryCode = userDetails.getCountry_Code();
        autoEmailPrefs = getSharedPreferences("AutoEmail", MODE_PRIVATE);
        // A single editor is kept and reused for each write to the remembered-email list.
        autoEmailEditor = autoEmailPrefs.edit();

        int skipCount = UserPrefs.getInstance(this).getIntWithDefault("magz_skip_read_count", 1);

        skipText = findViewById(R.id.skip);
        coordinatorLayout = findViewById(R.id.coordinateLayout_login);

        progressBar = findViewById(R.id.progress);
        submitButton = findViewById(R.id.btnSubmit);
        emailInput = findViewById(R.id.edt_log_email);
        passwordInput = findViewById(R.id.edt_log_password);
        forgotPasswordText = findViewById(R.id.txt_forgot_password);
        otpInput = findViewById(R.id.edt_otp);
        clickHereOtpLayout = findViewById(R.id.click_here_otp);
        resendOtpText = findViewById(R.id.btn_resend_otp);
        otpLayout = findViewById(R.id.otpLayout);
        passwordLayout = findViewById(R.id.passwordLayout);

        skipText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        clickHereOtpLayout.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);

        // Skip is hidden after more than 10 skips or when the caller passes "isFrom"; this also
        // makes back return 78 instead of counting another skip.
        if (skipCount > 10 || getIntent().hasExtra("isFrom")) {
            skipText.setVisibility(View.GONE);
        }

    }


}
