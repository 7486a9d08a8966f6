/*
 * Shows a dialog where the user enters a one-time code sent to their email, then submits it to log
 * in. newInstance packs the arguments, onCreate reads them back and logs a page view, and
 * onCreateView builds the UI, loads the stored user through initDB and wires the resend, verify
 * and dismiss buttons. sendOtp starts a 30-second countdown and runs SendEmailOTPTask; verifyOtp
 * builds a LoginDetailsNew payload and runs LoginTask. Both tasks report back through this class's
 * callback methods, which forward to the host's ILoginCallBack. That callback is set in onAttach
 * and cleared in onDetach, so results arriving after detach skip it.
 */
package com.talvarex.evrorex.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.tasks.LoginTask;
import com.talvarex.evrorex.login.tasks.SendEmailOTPTask;
import com.talvarex.evrorex.loginnew.OTPView;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.NewlogModel;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;

import app.crypto.StringUtils;

import java.util.HashMap;

import app.database.MagazineDatabase;

/**
 * Passes itself as the listener to both tasks, so the task result methods below run on this
 * instance.
 */
public class OtpEmailFragmentNew extends DialogFragment
        implements SendEmailOTPTask.ISendEmailOTPTask, LoginTask.ILoginTask {

    /**
     * Bundle keys, in order, for the email, cleverTapId, countryCode and userWithoutPass values
     * from newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    OTPView edtOTP;
    private TextView txtResendOTP;
    private TextView txtEmail;
    private Button verifyBtn;
    private TextView otpTiming;
    private TextView btnResendOtp;

    private ImageView imgDismiss;
    /**
     * The host activity, cast in onAttach; null after onDetach, which is why every use is
     * null-checked.
     */
    private ILoginCallBack iLoginCallBack;
    private MagazineDatabase evrorexDBHelper;

    /**
     * Stays empty only when there is no arguments bundle; otherwise onCreate overwrites it with
     * the stored value, which may be null.
     */
    private String email = "";
    private String cleverTapId;
    private UserDetails userDetails;
    /**
     * The exact value "1" (ignoring case) stops the automatic code request on open; any non-empty
     * value marks the login payload as password-less.
     */
    private String userWithoutPass = "";

    String countryCode;
    public OtpEmailFragmentNew() {
    }

    /**
     * Uses the clicked view's window token, so the fragment must still be attached to an activity.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs on every onCreateView; sendOtp and verifyOtp both read userDetails.getCountry_Code, so
     * this must run before either of them.
     */
    private void initDB() {
        evrorexDBHelper = new MagazineDatabase(getActivity());
        evrorexDBHelper.openDatabase();
        userDetails = evrorexDBHelper.getUserDetails();

    }

    /**
     * Arguments are read in onCreate. userWithOutPass must be non-null, since it is dereferenced
     * without a null check; a null countryCode counts as not "IN". cleverTapId is passed to both
     * tasks.
     */
    public static OtpEmailFragmentNew newInstance(String email, String cleverTapId, String countryCode, String userWithOutPass) {
        OtpEmailFragmentNew fragment = new OtpEmailFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, email);
        args.putString(ARG_PARAM2, cleverTapId);
        args.putString(ARG_PARAM3, countryCode);
        args.putString(ARG_PARAM4, userWithOutPass);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the host saved its state. An
     * IllegalStateException from the transaction is printed and swallowed, so the call returns
     * without the dialog being added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the host reference means task results that arrive later skip the host calls and, in
     * the login failure path, the toast as well.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginCallBack != null) {
            iLoginCallBack = null;
        }
    }

    /**
     * Throws ClassCastException if the host context does not implement ILoginCallBack.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // The label is "M -" only for countryCode "IN"; any other value, including null, logs "E
        // -".
        if(getActivity()!=null){
            if(countryCode != null && countryCode.equals("IN")){
                HashMap<String, String> eventInfo = new HashMap<>();
                eventInfo.put("OS", "Android");
                eventInfo.put("Page", "M - Email Otp Page");
                AppUtils.trackPageView(getActivity(), eventInfo);
            }else{
                HashMap<String, String> eventInfo = new HashMap<>();
                eventInfo.put("OS", "Android");
                eventInfo.put("Page", "E - Email Otp Page");
                AppUtils.trackPageView(getActivity(), eventInfo);
            }
        }

    }

    /**
     * The window is styled before returning the view because requestFeature must be called before
     * the dialog's content is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_otp_email_new, container, false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
        }

        initDB();
        txtResendOTP = rootView.findViewById(R.id.btn_resend_otp);
        txtEmail = rootView.findViewById(R.id.txt_email);
        edtOTP = rootView.findViewById(R.id.edt_otp);
        verifyBtn = rootView.findViewById(R.id.verify_Nextbtn);
        otpTiming = rootView.findViewById(R.id.otp_timing);

        txtEmail.setText(email);
        imgDismiss = rootView.findViewById(R.id.dismiss);

        // For example, "0" or an empty string still triggers a request here, which also starts the
        // countdown.
        if (!userWithoutPass.equalsIgnoreCase("1")) {
            sendOtp();
        }

        edtOTP.requestFocus();
        // The keyboard is shown after 200 ms only if the field is already attached at this point;
        // otherwise only focus is requested.
        if (edtOTP.isAttachedToWindow()) {
            new Handler().postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) edtOTP.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(edtOTP, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }

        // A resend clears the entered code, refocuses the field with a 700 ms delayed keyboard,
        // and calls sendOtp, which starts a new countdown.
        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countryCode != null && countryCode.equals("IN")){
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("OS", "Android");
                    eventInfo.put("Engagement", "M - Email Otp Resend");
                    eventInfo.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), eventInfo);
                }else{
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("OS", "Android");
                    eventInfo.put("Engagement", "E - Email Otp Resend");
                    eventInfo.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), eventInfo);
                }

                edtOTP.setText(null);
                edtOTP.requestFocus();
                if (edtOTP.isAttachedToWindow()) {
                    new Handler().postDelayed(() -> {
                        InputMethodManager imm = (InputMethodManager) edtOTP.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(edtOTP, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 700);
                }
                sendOtp();
            }
        });

        // The keyboard is hidden before verifyOtp runs validation, which may show a toast.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(countryCode != null && countryCode.equals("IN")){
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("OS", "Android");
                    eventInfo.put("Engagement", "M - Email Otp Verify");
                    eventInfo.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), eventInfo);
                }else{
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("OS", "Android");
                    eventInfo.put("Engagement", "E - Email Otp Verify");
                    eventInfo.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), eventInfo);
                }

                hideKeyboard(v);
                verifyOtp();
            }
        });

        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * The timer starts before validation, so the countdown runs even when the email is invalid or
     * there is no connection. Progress is shown only when the task is actually started;
     * onSendEmailOTPResult dismisses it.
     */
    final void sendOtp() {
        startTimer();
        if (AppUtils.isValidEmail(email)) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                if (iLoginCallBack != null)
                    iLoginCallBack.displayProgress();
                new SendEmailOTPTask("SendEmailOTPTask").execute(this, email, getActivity(),
                        userDetails.getCountry_Code(), cleverTapId);
            } else
                showDisplayMessage(getResources().getString(R.string.no_internet));
        } else
            showDisplayMessage(getResources().getString(R.string.invalid_email));
    }

    private void showDisplayMessage(String displayMsg) {
        Toast.makeText(getContext(), displayMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order and report only the first failure. For example, with an empty email and
     * an empty code, only the email message is shown.
     */
    private boolean validateOTPFields() {
        boolean valid = true;
        if (email.isEmpty()) {
            valid = false;
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));

        } else if (edtOTP.getText().toString().isEmpty()) {
            valid = false;
            showDisplayMessage(getResources().getString(R.string.otp_cannotbe_empty));
        }
        return valid;
    }

    /**
     * Runs only after both fields pass validation and the email passes isValidEmail. The host's
     * progress indicator is shown only when a login request is actually sent.
     */
    private void verifyOtp() {
        if (validateOTPFields()) {
            boolean isValidEmail = AppUtils.isValidEmail(email);
            if (isValidEmail) {

                LoginDetailsNew ldn = new LoginDetailsNew();

                // This checks for any non-empty value, while onCreateView compares with "1". For
                // example, "0" both triggers the automatic send and sets this flag.
                if (userWithoutPass != null && !TextUtils.isEmpty(userWithoutPass)) {
                    ldn.setUserWithoutPass("1");
                }

                // Type "0" and is_fb "0" with an empty fb_id describe an email login rather than a
                // Facebook one.
                ldn.setType("0");
                ldn.setOtp(edtOTP.getText().toString());
                // The email is trimmed before encryption, so surrounding spaces never reach the
                // server.
                ldn.setEmail(StringUtils.encrypt(email.trim()));
                ldn.setDevice_name(Build.DEVICE);
                ldn.setDevice_model(Build.MODEL);
                ldn.setManufacturer(Build.MANUFACTURER);
                ldn.setDevice_hardware(Build.HARDWARE);
                ldn.setFingerprint(Build.FINGERPRINT);
                ldn.setImei("");
                ldn.setOs_version(Build.VERSION.RELEASE);
                // The language is sent as a display name from the current configuration's locale,
                // not as a language code.
                ldn.setLanguage(getResources().getConfiguration().locale.getDisplayLanguage());
                ldn.setDevice_id(Build.ID);
                ldn.setDevice_type(Build.TYPE);
                ldn.setCountry_code(userDetails.getCountry_Code());
                ldn.setIs_fb("0");
                ldn.setFb_id("");
                ldn.setDev("android");
                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (iLoginCallBack != null)
                        iLoginCallBack.displayProgress();
                    LoginTask task = new LoginTask("LoginTask");
                    task.setLoginParams(this, getActivity(), evrorexDBHelper, userDetails, ldn, cleverTapId);
                    task.execute();
                } else
                    showDisplayMessage(getResources().getString(R.string.no_internet));
            } else
                showDisplayMessage(getResources().getString(R.string.invalid_email));
        }
    }

    /**
     * The result is forwarded and the dialog is dismissed whether isSuccess is true or false.
     */
    @Override
    public void onLoginTaskSuccess(boolean isSuccess) {
        if (iLoginCallBack != null) {
            iLoginCallBack.emailOtpLoginSuccess(isSuccess);
        }
        dismiss();
    }

    /**
     * The progress indicator is dismissed and the message shown only while attached; a detached
     * fragment ignores the failure.
     */
    @Override
    public void onLoginTaskFailed(String message) {
        if (iLoginCallBack != null) {
            iLoginCallBack.dismissProgress();
            showDisplayMessage(message);
        }
    }

    /**
     * Status "1" means the code was sent, and nothing is shown. Any other status, or a null
     * status, shows the server's reason or a generic error. For example, status "0" with a null
     * reason shows error_fetching. The isAdded checks keep getResources and getContext from
     * running on a detached fragment.
     */
    @Override
    public void onSendEmailOTPResult(NewlogModel model) {
        if (model != null) {
            if (iLoginCallBack != null)
                iLoginCallBack.dismissProgress();
            if ((model.getStatus() == null || !model.getStatus().equalsIgnoreCase("1")) && isAdded()) {
                showDisplayMessage(model.getReason() != null ? model.getReason() :
                        getResources().getString(R.string.error_fetching));
            }
        } else if (isAdded()) {
            showDisplayMessage(getResources().getString(R.string.error_fetching));
        }
    }

    /**
     * Hands the email to the host for the password-less flow and closes this dialog.
     */
    @Override
    public void onUserAccessWithoutPassLogin(String email) {
        if (iLoginCallBack != null)
            iLoginCallBack.onUserAccessWithoutPass(email);
        dismiss();
    }

    /**
     * Layout is set here because the window size must be applied after the dialog is created.
     * Making it non-cancelable means back presses do not close it; only imgDismiss and the success
     * callbacks do.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(false);

        }
    }

    /**
     * Counts down 30 seconds in one-second ticks and shows the remaining whole seconds modulo 60.
     * For example, 29500 ms left gives 29, shown as "00:29". When it finishes, the resend control
     * is enabled.
     */
    public void startTimer() {
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                otpTiming.setText(String.format("00:%02d", second % 60));
            }

            public void onFinish() {
                txtResendOTP.setEnabled(true);
            }
        }.start();
    }

    /**
     * These three ILoginTask callbacks have no behaviour in this dialog.
     */
    @Override
    public void showEmailPreferences(LoginDetailsNew login, UserNew oldUser) {
    }

    @Override
    public void onUserAccessWithEmailLink(String source, String username) {
    }

    @Override
    public void showEmailPopupForFB() {
    }
}
