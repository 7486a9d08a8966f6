/*
 * Declares what a login host activity offers its fragments and dialogs: progress display, social,
 * email and OTP login flows, forgot-password, email-preference display, fragment navigation and
 * result callbacks. ForgotPasswordFragment gets it by casting its attached context and calls
 * peformForgotPassword, showErrorMessage and dismissFragment.
 */
package com.talvarex.evrorex.login;

import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;

public interface ILoginCallBack {

    void displayProgress();

    void dismissProgress();

    void performTwitterLogin();

    void performFBLogin();

    void performGoogleLogin();

    void checkEmailExistsOrNot(String usr_email, boolean need_toast);

    void showForgotPasswordFragment(String email);

    void performOtpEmailLogin(String mobileNumber, String emailid);

    void startSMSListener();

    /**
     * ForgotPasswordFragment passes the trimmed address only after its empty, format and network
     * checks pass.
     */
    void peformForgotPassword(String email);

    void onRegSuccess(OtpVerify otpVerify, boolean is_login, boolean isNewUser);

    void onOTPVerifySuccess(String name, OtpVerify otpVerify);

    void showEmailPreferencesOthrCntry(LoginDetailsNew loginDetailsNew, UserNew userNew);

    /**
     * ForgotPasswordFragment routes its validation and no-network messages here.
     */
    void showErrorMessage(String message);

    void dismissFragment();

    void reSendFirebaseOTP();

    void sendFirebaseOTP(String mobileNum, boolean value);

    void onLoginSuccess(boolean is_sync);

    void setCode(String otp);

    void startReading();

    void callCheckSync();

    void showOTPFragment(String phoneNumber, String verificationId, boolean fromRegister, String from);

    void showLoginFragment(String email);

    void emailAlreadyLinked(boolean is_sync);

    void emailOtpLoginSuccess(boolean is_sync);

    void onUserAccessWithoutPass(String email);

    void checkgoldClaimed(OtpVerify otpVerify);
}
