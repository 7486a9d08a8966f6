/*
 * Runs the email one-time-code step of login. It sends a code to the given email, then exchanges
 * the typed code for a login. When its view is built it opens the local database, reads the stored
 * user details, and, unless the fourth argument is "1", asks SendEmailOTPTask to mail a code at
 * once. Verify builds a LoginDetailsNew request and runs LoginTask. Both tasks report back through
 * the interface methods below, which forward to the host's ILoginCallBack; that callback is set in
 * onAttach and cleared in onDetach, so each forward checks it for null.
 */
package com.talvarex.evrorex.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.tasks.LoginTask;
import com.talvarex.evrorex.login.tasks.SendEmailOTPTask;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.NewlogModel;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import app.crypto.StringUtils;

import java.util.HashMap;

import app.database.MagazineDatabase;

/**
 * Implements both task callback interfaces so that this same instance can be handed to
 * SendEmailOTPTask and LoginTask as their listener.
 */
public class OtpEmailFragment extends Fragment implements SendEmailOTPTask.ISendEmailOTPTask, LoginTask.ILoginTask {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys, matched by newInstance and onCreate: param1 is the email, param2 the
     * cleverTapId, param3 the country code and param4 the userWithoutPass value.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * The host activity, cast in onAttach; it is null before attach and after detach.
     */
    private ILoginCallBack iLoginCallBack;
    /**
     * Created only once, in initDB, and also passed to LoginTask so the login can use the same
     * open database.
     */
    private MagazineDatabase evrorexDBHelper;
    /**
     * Re-read on each initDB call; its country code feeds both the OTP request and the login
     * request, so initDB must run before sendOtp or verifyOtp.
     */
    private UserDetails userDetails;
    private String email, countryCode;
    private TextView txtResendOTP;
    private EditText edtOTP;
    private Button verifyBtn;
    private ImageView imgDismiss;
    private String cleverTapId;
    /**
     * Replaced in onCreate by the fourth argument, which may be null if that key was absent; later
     * checks tolerate null.
     */
    private String userWithoutPass = "";

    private void hideKeyboard(View view) {
        // Uses the window token of the clicked view and needs an attached activity.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The null check keeps view recreation from opening a second helper, but userDetails is
     * refreshed every time.
     */
    private void initDB() {
        if (evrorexDBHelper == null) {
            evrorexDBHelper = new MagazineDatabase(getActivity());
            evrorexDBHelper.openDatabase();
        }
        userDetails = evrorexDBHelper.getUserDetails();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param email Parameter 1.
     * @return A new instance of fragment OtpEmailFragment.
     */
    public static OtpEmailFragment newInstance(String email, String cleverTapId, String countryCode, String userWithoutPass) {
        // Storing the values as arguments lets them be restored from the bundle in onCreate when
        // the fragment is recreated.
        OtpEmailFragment fragment = new OtpEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, email);
        args.putString(ARG_PARAM2, cleverTapId);
        args.putString(ARG_PARAM3, countryCode);
        args.putString(ARG_PARAM4, userWithoutPass);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks the email format first, then connectivity, and shows a snackbar on either failure. On
     * success it shows progress and starts the task, whose result arrives in onSendEmailOTPResult.
     * The country code comes from the stored userDetails, not from the countryCode argument.
     */
    private void sendOtp() {
        if (AppUtils.isValidEmail(email)) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                if (iLoginCallBack != null)
                    iLoginCallBack.displayProgress();
                SendEmailOTPTask task = new SendEmailOTPTask("SendEmailOTPTask");
                task.execute(this, email, getActivity(), userDetails.getCountry_Code(), cleverTapId);
            } else
                showDisplayMessage(getResources().getString(R.string.no_internet));
        } else
            showDisplayMessage(getResources().getString(R.string.invalid_email));
    }

    private void showDisplayMessage(String msg) {
        // Anchored on the activity's content view so the message shows over whatever the host
        // displays.
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + msg, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View view = snackbar.getView();
        TextView snack_tv = (TextView) view.findViewById(R.id.snackbar_text);
        snack_tv.setGravity(Gravity.FILL);
        snack_tv.setTextColor(Color.YELLOW);


        snackbar.show();
    }

    /**
     * The email is tested before the code, so only the first missing field is reported. Neither
     * value is trimmed, so an OTP of only spaces passes.
     */
    private boolean validateOTPFields() {
        if (email.isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (edtOTP.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.otp_cannotbe_empty));
            return false;
        }
        return true;
    }

    /**
     * Order is required fields, then email format, then building the request, then the
     * connectivity check. A missing connection is reported through the callback, not through a
     * snackbar like the other failures.
     */
    private void verifyOtp() {
        if (validateOTPFields()) {
            if (!AppUtils.isValidEmail(email)) {
                showDisplayMessage(getResources().getString(R.string.invalid_email));
                return;
            } else {
                LoginDetailsNew loginDetailsNew = new LoginDetailsNew();

                // Any non-empty argument, not just "1", is sent to the server as "1".
                if (userWithoutPass != null && !TextUtils.isEmpty(userWithoutPass))
                    loginDetailsNew.setUserWithoutPass("1");

                loginDetailsNew.setType("0");
                loginDetailsNew.setOtp(edtOTP.getText().toString());
                // Only the email is trimmed and passed through StringUtils.encrypt; the OTP is
                // sent exactly as typed.
                loginDetailsNew.setEmail(StringUtils.encrypt(email.trim()));
                loginDetailsNew.setDevice_name(Build.DEVICE);
                loginDetailsNew.setDevice_model(Build.MODEL);
                loginDetailsNew.setManufacturer(Build.MANUFACTURER);
                loginDetailsNew.setDevice_hardware(Build.HARDWARE);
                loginDetailsNew.setFingerprint(Build.FINGERPRINT);
                loginDetailsNew.setImei("");
                loginDetailsNew.setOs_version(Build.VERSION.RELEASE);
                // Sends the locale's language name as displayed in the default locale, for example
                // "English", not a language code.
                loginDetailsNew.setLanguage(getResources().getConfiguration().locale.getDisplayLanguage());
                loginDetailsNew.setDevice_id(Build.ID);
                loginDetailsNew.setDevice_type(Build.TYPE);
                loginDetailsNew.setCountry_code(userDetails.getCountry_Code());
                loginDetailsNew.setIs_fb("0");
                loginDetailsNew.setFb_id("");
                loginDetailsNew.setDev("android");

                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (iLoginCallBack != null)
                        iLoginCallBack.displayProgress();
                    LoginTask task = new LoginTask("LoginTask");
                    task.setLoginParams(this, getActivity(), evrorexDBHelper, userDetails, loginDetailsNew, cleverTapId);
                    // All inputs were supplied through setLoginParams, so execute gets an empty
                    // array.
                    task.execute(new LoginDetailsNew[0]);
                } else {
                    if (iLoginCallBack != null)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ILoginCallBack.
        iLoginCallBack = (ILoginCallBack) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString(ARG_PARAM1);
            cleverTapId = getArguments().getString(ARG_PARAM2);
            countryCode = getArguments().getString(ARG_PARAM3);
            userWithoutPass = getArguments().getString(ARG_PARAM4);
        }

        if (getActivity() != null) {
            // A country code of "IN" tags the page view as "M - Email Otp Page"; any other value
            // gives the "E" variant.
            if (countryCode.equals("IN")) {
                HashMap<String, String> clevertapEventAndroidOSMap = new HashMap<String, String>();
                clevertapEventAndroidOSMap.put("OS", "Android");
                clevertapEventAndroidOSMap.put("Page", "M - Email Otp Page");
                AppUtils.trackPageView(getActivity(), clevertapEventAndroidOSMap);
            } else {
                HashMap<String, String> clevertapEventAndroidOSMap = new HashMap<String, String>();
                clevertapEventAndroidOSMap.put("OS", "Android");
                clevertapEventAndroidOSMap.put("Page", "E - Email Otp Page");
                AppUtils.trackPageView(getActivity(), clevertapEventAndroidOSMap);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_otp_email, container, false);
        initDB();
        txtResendOTP = (TextView) view.findViewById(R.id.btn_resend_otp);
        edtOTP = (EditText) view.findViewById(R.id.edt_otp);
        verifyBtn = (Button) view.findViewById(R.id.verify_Nextbtn);
        imgDismiss = (ImageView) view.findViewById(R.id.dismiss);

        // With the flag "1" no code is mailed automatically; the resend link can still request
        // one.
        if (!"1".equalsIgnoreCase(userWithoutPass))
            sendOtp();

        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same "IN"/other split as the page view, recorded as a resend engagement.
                if (countryCode.equals("IN")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OS", "Android");
                    map.put("Engagement", "M - Email Otp Resend");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OS", "Android");
                    map.put("Engagement", "E - Email Otp Resend");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                }


                // Clears the old code before requesting a new one, so a stale code is not
                // submitted with the next verify.
                edtOTP.setText(null);
                sendOtp();
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the resend handler, a null country code here falls to the "E" branch
                // instead of being dereferenced.
                if (countryCode != null && countryCode.equals("IN")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OS", "Android");
                    map.put("Engagement", "M - Email Otp Verify");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("OS", "Android");
                    map.put("Engagement", "E - Email Otp Verify");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                }

                // Hides the keyboard using the button's window token, then validates and submits.
                hideKeyboard(view);
                verifyOtp();
            }
        });

        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the host activity; nothing is done here if the fragment is
                // detached.
                if (iLoginCallBack != null)
                    iLoginCallBack.dismissFragment();
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, any task result that arrives after detach is dropped instead of reaching
        // the old activity.
        if (iLoginCallBack != null)
            iLoginCallBack = null;
    }

    /**
     * The failure text from LoginTask is passed to the host unchanged.
     */
    @Override
    public void onLoginTaskFailed(String msg) {
        if (iLoginCallBack != null)
            iLoginCallBack.showErrorMessage(msg);
    }

    /**
     * Left empty; this screen takes no action for these LoginTask notifications.
     */
    @Override
    public void showEmailPopupForFB() {

    }

    /**
     * The task's boolean is forwarded as is to emailOtpLoginSuccess.
     */
    @Override
    public void onLoginTaskSuccess(boolean msg) {
        if (iLoginCallBack != null)
            iLoginCallBack.emailOtpLoginSuccess(msg);
    }

    @Override
    public void showEmailPreferences(LoginDetailsNew loginDetails, UserNew user) {

    }

    @Override
    public void onUserAccessWithEmailLink(String email, String msg) {

    }

    /**
     * The host takes over the passwordless login path with the given email.
     */
    @Override
    public void onUserAccessWithoutPassLogin(String email) {
        if (iLoginCallBack != null)
            iLoginCallBack.onUserAccessWithoutPass(email);
    }

    /**
     * A status of "1" counts as sent and clears any shown error by passing an empty string. Any
     * other status shows the server's reason, or the generic fetch error if the reason is null. A
     * null model also gives the generic error.
     */
    @Override
    public void onSendEmailOTPResult(NewlogModel newlogModel) {
        if (newlogModel != null) {
            // The check is case-insensitive, so status "1" passes and "0" or null falls to the
            // reason branch.
            if (newlogModel.getStatus() != null && newlogModel.getStatus().equalsIgnoreCase("1")) {
                if (iLoginCallBack != null)
                    iLoginCallBack.showErrorMessage("");
            } else {
                if (iLoginCallBack != null)
                    iLoginCallBack.showErrorMessage(newlogModel.getReason() != null ? newlogModel.getReason() : getResources().getString(R.string.error_fetching));
            }
        } else {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.error_fetching));
        }
    }
}
