/*
 * Routes every step of sign-in through one fragment container. Fragments call back through the
 * interfaces, background tasks report to their result methods here, and each result pushes the
 * next fragment, shows a dialog or ends the flow. The email path runs checkEmailExistsOrNot, then
 * emailExistsTaskResult, then the password field, the login form or registration. Every success
 * funnels through onLoginSuccess, optionally callCheckSync, onCheckSyncCompleted and
 * onSyncCompleted, and stops in finishSignedIn. The progress dialog, country code, CleverTap id
 * and last mobile number are shared by all steps.
 */
package com.talvarex.evrorex.login;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.tasks.CheckEmailExistsTask;
import com.talvarex.evrorex.login.tasks.ForgotPasswordTask;
import com.talvarex.evrorex.loginnew.model.EmailExists;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.CheckSyncResponse;
import com.talvarex.evrorex.models.ForgotPassword;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.CheckSyncTask;
import com.talvarex.evrorex.task.FavMagMetaTask;
import com.talvarex.evrorex.task.SyncLogOutTask;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.task.TokenRegistrationTask;
import com.talvarex.evrorex.views.LoadingDialog;

import app.database.MagazineDatabase;

/**
 * The sign-in screen: it hosts the login fragments (LoginFragmentNew first, or MobileLinkFragment
 * for "showMobileLink") and carries out what they ask through ILoginCallBack. A finished sign-in
 * returns result 111 to the caller. screenLevel is the step the fragments report (1 choice, 2 form,
 * 3 OTP). Phone, Google, Facebook and Twitter sign-in need their outside services, which this build
 * only has as stand-ins: they fail as they do without a network.
 */
public class LoginNewActivity extends AppCompatActivity implements ILoginCallBack,
        CheckEmailExistsTask.EmailExistsTaskInterface, ForgotPasswordTask.IForgotPasswordTask,
        EmailPreferenceDialog.IEmailPreferenceDialog, CheckSyncTask.CheckSyncListener, SyncTask.SyncCompletedListener {

    public int screenLevel = 1;

    private int containerId;
    private LoadingDialog progress;
    private String countryCode;
    private String cleverTapId;
    /**
     * Starts empty rather than null, so a resend or a registration opened before any number is
     * sent still gets a string.
     */
    private String mobileNumber = "";
    /**
     * Kept so setCode can pass a received code into the open OTP dialog; it is null until
     * showOTPFragment runs, and until then setCode does nothing.
     */
    private OtpFragmentNew otpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is a bare container made in code; its id is kept in containerId so every
        // transaction and findFragmentById aim at the same view.
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        progress = new LoadingDialog(this);

        UserDetails userDetails = new MagazineDatabase(this).getUserDetails();
        // Both values fall back to an empty string, so a missing stored user or CleverTap instance
        // yields an empty string here rather than a crash.
        countryCode = userDetails != null ? userDetails.getCountry_Code() : "";
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(this);
        cleverTapId = cleverTap != null ? cleverTap.getCleverTapID() : "";

        // System back follows the same rule as a fragment's own back action.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismissFragment();
            }
        });
        // Only on first creation: after recreation the fragment manager restores its fragments,
        // and replacing them here would drop the restored step.
        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra("fromActivity");
            // "showMobileLink" opens MobileLinkFragment; any other or absent value opens
            // LoginFragmentNew with the emailId extra, which may be null.
            Fragment first = "showMobileLink".equals(from)
                    ? MobileLinkFragment.newInstance()
                    : LoginFragmentNew.newInstance(countryCode, getIntent().getStringExtra("emailId"));
            // Not added to the back stack, so back from this first fragment finds a count of 0 and
            // finishes.
            getSupportFragmentManager().beginTransaction().replace(containerId, first).commit();
        }
    }

    private void showFragment(Fragment fragment) {
        // Every later step is pushed on the back stack. commitAllowingStateLoss lets task
        // callbacks that arrive after the state is saved still switch fragments instead of
        // throwing, at the cost of that change not being restored.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    @Override
    public void displayProgress() {
        // No dialog is shown once the screen is closing, as its window may be gone.
        if (!isFinishing()) progress.show();
    }

    @Override
    public void dismissProgress() {
        // Checking isShowing lets every result path call this whether or not progress was shown.
        if (progress.isShowing()) progress.dismiss();
    }

    @Override
    public void showErrorMessage(String message) {
        // An error always ends the wait before its toast, so callers need not hide progress first.
        dismissProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void signInServiceUnavailable() {
        showErrorMessage(getString(R.string.no_internet));
    }

    @Override
    public void performTwitterLogin() {
        signInServiceUnavailable();
    }

    @Override
    public void performFBLogin() {
        signInServiceUnavailable();
    }

    @Override
    public void performGoogleLogin() {
        signInServiceUnavailable();
    }

    @Override
    public void sendFirebaseOTP(String mobileNum, boolean value) {
        // The number is kept so reSendFirebaseOTP can replay it.
        mobileNumber = mobileNum;
        signInServiceUnavailable();
    }

    @Override
    public void reSendFirebaseOTP() {
        sendFirebaseOTP(mobileNumber, false);
    }

    @Override
    public void showOTPFragment(String phoneNumber, String verificationId, boolean fromRegister, String from) {
        mobileNumber = phoneNumber;
        otpFragment = OtpFragmentNew.newInstance(phoneNumber, countryCode, cleverTapId, fromRegister, verificationId);
        // Shown as a dialog over the current step rather than pushed, so the back stack is
        // unchanged.
        otpFragment.show(getSupportFragmentManager(), "otp");
    }

    @Override
    public void setCode(String otp) {
        if (otpFragment != null) otpFragment.setCode(otp);
    }

    @Override
    public void startSMSListener() {
        SmsRetriever.getClient(this).startSmsRetriever();
    }

    @Override
    public void checkEmailExistsOrNot(String usr_email, boolean need_toast) {
        displayProgress();
        CheckEmailExistsTask task = new CheckEmailExistsTask("CheckEmailExistsTask");
        // The result comes back on emailExistsTaskResult, where progress is hidden again.
        task.excecuteTask(this, usr_email, countryCode, cleverTapId);
    }

    /** An address with an account goes on to its password; a new one to registration. */
    @Override
    public void emailExistsTaskResult(EmailExists emailExists, String email) {
        dismissProgress();
        // Example: a null reply or null flag shows the fetch error; "1" continues to the password;
        // "0" or any other value opens registration with the email and the last mobile number,
        // which may be empty.
        if (emailExists == null || emailExists.getIsUsrAvail() == null) {
            showErrorMessage(getString(R.string.error_fetching));
        } else if (emailExists.getIsUsrAvail().equals("1")) {
            // On the login form the password field is revealed in place instead of pushing a
            // second form.
            if (currentFragment() instanceof LoginFragmentNew) {
                ((LoginFragmentNew) currentFragment()).showPasswordField();
            } else {
                showLoginFragment(email);
            }
        } else {
            showFragment(UserRegFragment.newInstance(mobileNumber, true, cleverTapId, email));
        }
    }

    @Override
    public void showForgotPasswordFragment(String email) {
        showFragment(ForgotPasswordFragment.newInstance(email));
    }

    @Override
    public void peformForgotPassword(String email) {
        displayProgress();
        ForgotPasswordTask task = new ForgotPasswordTask("ForgotPasswordTask");
        task.setParams(this, this, email);
        task.execute();
    }

    @Override
    public void onVerificationEmailSent(ForgotPassword forgotPassword) {
        dismissProgress();
        if (forgotPassword == null || forgotPassword.getMsg() == null) {
            showErrorMessage(getString(R.string.error_fetching));
            return;
        }
        // The server message is toasted on success and failure alike; only status "1" pops back to
        // the step before the forgot-password form.
        showErrorMessage(forgotPassword.getMsg());
        if ("1".equals(forgotPassword.getStatus())) getSupportFragmentManager().popBackStack();
    }

    @Override
    public void performOtpEmailLogin(String email, String countryCode) {
        // Uses the countryCode argument, which shadows the field, and passes "0" where
        // onUserAccessWithoutPass passes "1" with the field's country code.
        OtpEmailFragmentNew.newInstance(email, cleverTapId, countryCode, "0").show(getSupportFragmentManager(), "otp_email");
    }

    @Override
    public void onUserAccessWithoutPass(String email) {
        OtpEmailFragmentNew.newInstance(email, cleverTapId, countryCode, "1").show(getSupportFragmentManager(), "otp_email");
    }

    @Override
    public void showLoginFragment(String email) {
        showFragment(LoginFragmentNew.newInstance(countryCode, email));
    }

    @Override
    public void showEmailPreferencesOthrCntry(LoginDetailsNew loginDetailsNew, UserNew userNew) {
        dismissProgress();
        // The dialog's fields are set directly before show; its outcome returns through
        // syncEmailPrefWithActivity, which always takes the sync path.
        EmailPreferenceDialog dialog = new EmailPreferenceDialog();
        dialog.userNew = userNew;
        dialog.loginDetailsNew = loginDetailsNew;
        dialog.cleverTapId = cleverTapId;
        dialog.show(getSupportFragmentManager(), "email_preferences");
    }

    @Override
    public void syncEmailPrefWithActivity() {
        onLoginSuccess(true);
    }

    /** A verified mobile number without an account email goes on to registration. */
    @Override
    public void onOTPVerifySuccess(String name, OtpVerify otpVerify) {
        // Example: a reply whose email is null or empty opens registration with name in the first
        // slot and false; a null reply, or one with an email, signs in with a sync.
        if (otpVerify != null && (otpVerify.getEmail() == null || otpVerify.getEmail().isEmpty())) {
            showFragment(UserRegFragment.newInstance(name, false, cleverTapId, ""));
        } else {
            onLoginSuccess(true);
        }
    }

    @Override
    public void checkgoldClaimed(OtpVerify otpVerify) {
        // Only goldClaimed "1" stops at the success screen, with an empty message when none was
        // sent; anything else signs in with a sync.
        if (otpVerify != null && "1".equals(otpVerify.getGoldClaimed())) {
            showFragment(RegSuccessFragment.newInstance(otpVerify.getMsg() != null ? otpVerify.getMsg() : ""));
        } else {
            onLoginSuccess(true);
        }
    }

    @Override
    public void onRegSuccess(OtpVerify otpVerify, boolean is_login, boolean isNewUser) {
        dismissProgress();
        // A new user stops at the success screen; otherwise is_login decides whether a sync runs
        // before finishing.
        if (isNewUser) {
            showFragment(RegSuccessFragment.newInstance(otpVerify != null && otpVerify.getMsg() != null ? otpVerify.getMsg() : ""));
        } else {
            onLoginSuccess(is_login);
        }
    }

    @Override
    public void startReading() {
        onLoginSuccess(true);
    }

    @Override
    public void emailAlreadyLinked(boolean is_sync) {
        onLoginSuccess(is_sync);
    }

    @Override
    public void emailOtpLoginSuccess(boolean is_sync) {
        onLoginSuccess(is_sync);
    }

    /** The user is saved by the task that signed in; a sync of their data comes first when asked. */
    @Override
    public void onLoginSuccess(boolean is_sync) {
        // Every success route ends here: true waits for the sync check before finishing, false
        // finishes at once.
        if (is_sync) {
            callCheckSync();
        } else {
            finishSignedIn();
        }
    }

    @Override
    public void callCheckSync() {
        displayProgress();
        new CheckSyncTask(this, this).execute();
    }

    /**
     * As UpdateEmailDialog after a sign-in: "Logout" signs the user out, "Failure" or no message finishes without a sync, else the user's data is
     * synced in full, and the screen finishes once it is (onSyncCompleted).
     */
    @Override
    public void onCheckSyncCompleted(CheckSyncResponse response, String token) {
        // Checked in the order Logout, Failure, then message. On Logout the sign-out task starts
        // and an error shows, but the screen stays open with no result set.
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Logout")) {
            new SyncLogOutTask(this).execute();
            showErrorMessage(getString(R.string.authentication_failure));
            return;
        }
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Failure")) {
            finishSignedIn();
            return;
        }
        if (response != null && response.getMsg() != null) {
            UserDetails user = new MagazineDatabase(this).getUserDetails();
            SyncTask syncTask = new SyncTask();
            // startSync gets the message and token, then startFullSync runs; the screen finishes
            // only in onSyncCompleted, not here.
            syncTask.startSync(this, null, null, user.getUserID(), user.getUuID(), token, response.getMsg());
            syncTask.startFullSync(token);
        } else {
            finishSignedIn();
        }
    }

    @Override
    public void onSyncCompleted() {
        // A sync that completes after the screen has closed registers no token and does not finish
        // a second time.
        if (isFinishing()) return;
        new TokenRegistrationTask(this, true).sendTokenIfOnline();
        new FavMagMetaTask(this).execute();
        finishSignedIn();
    }

    private void finishSignedIn() {
        dismissProgress();
        // Result 111 carries back the intent this screen was started with, so the caller gets its
        // own extras again.
        setResult(111, getIntent());
        finish();
    }

    /** Back from a step goes to the one before it; from the first step it closes the screen. */
    @Override
    public void dismissFragment() {
        // A count of 0 means the first fragment is showing, since it was never pushed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
