/*
 * Runs the OTP step of mobile login as a dialog that reads a mobile number and verification id
 * from its arguments, shows a 30-second resend countdown, and accepts a typed or delivered code. A
 * code becomes a Firebase phone credential and is used to sign in. A fresh ID token is then
 * fetched and passed to LinkMobileTask when the stored user row already has an email, or to
 * VerifyOTPTask otherwise. The tasks report back through this fragment's callback methods, which
 * forward results to the host activity through ILoginCallBack; that reference is set in onAttach
 * and cleared in onDetach. The arguments and the user row must be loaded before init runs, because
 * init displays the number and the listeners later rely on userDetails.
 */
package com.talvarex.evrorex.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;

import com.talvarex.evrorex.AppsFlyerTracker;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.tasks.LinkMobileTask;
import com.talvarex.evrorex.login.tasks.VerifyOTPTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.loginnew.OTPView;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.Values;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import app.crypto.AesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.MagazineDatabase;

/**
 * Implements both tasks' callback interfaces so their results come back here, and Html.ImageGetter
 * so it can supply the inline icon in the success text built by saveUSRRecord.
 */
public class OtpFragmentNew extends DialogFragment implements VerifyOTPTask.IVerifyOTPTask, LinkMobileTask.ILinkMobTask, Html.ImageGetter {
    private EditText edtEmail;
    private Button  btnContinue,btnVerify, btnStartReading;
    private LinearLayout otpParentLayout, btnEdtMobNum;
    private TextView btnResendOtp, otpTiming, txtMob, txtDesc;
    private String cleverTapID, code;

    private UserDetails userDetails;
    private View view, successLayout;
    /**
     * Chosen at creation: when true, a successful verification goes to onOTPVerifySuccess with the
     * number; when false, it goes to checkgoldClaimed instead.
     */
    private boolean isSaveRecord;

    private static final String ARG_CLEVERTAP_ID = "clever_tap_id";
    private static final String ARG_SAVE_USER    = "save_user";
    private static final String ARG_MOB_NUM      = "mobile_num";
    private static final String ARG_CODE         = "code";

    private FirebaseAuth mAuth;
    /**
     * verificationId is paired with the entered code in verifyVerificationCode to build the
     * credential; mobileNumber is shown and sent to the tasks without a country prefix.
     */
    private String verificationId, mobileNumber;
    private MagazineDatabase evrorexDBHelper;
    private OTPView otpView;
    private ImageView imgBack;
    private ILoginCallBack iLoginCallBack;
    private static final String ARG_VERIFICATION_ID = "verification_id";
    /**
     * Set only by instantVerification; it makes the sign-in failure listener show an extra failure
     * message before the specific one.
     */
    private boolean isInstantVerification = false;

    /**
     * Stores every value in the arguments bundle, so the values survive fragment recreation;
     * onCreateView reads them back under the same keys.
     */
    public static OtpFragmentNew newInstance(String mobileNum,String code, String cleverTapID,boolean isSaveRecord, String verificationID) {
        OtpFragmentNew otpFragment = new OtpFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MOB_NUM,mobileNum);
        bundle.putString(ARG_CODE,code);
        bundle.putString(ARG_CLEVERTAP_ID,cleverTapID);
        bundle.putBoolean(ARG_SAVE_USER,isSaveRecord);
        bundle.putString(ARG_VERIFICATION_ID,verificationID);
        otpFragment.setArguments(bundle);
        return otpFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement ILoginCallBack, or this cast throws ClassCastException
        // when the fragment attaches.
        iLoginCallBack = (ILoginCallBack) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAuth is only set when an activity is present, and signInWithPhoneAuthCredential calls
        // it without a null check.
        if (getActivity() != null) {
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("OS", "Android");
            eventInfo.put("Page", "M - Otp Page");
            AppUtils.trackPageView(getActivity(), eventInfo);
            mAuth = FirebaseAuth.getInstance();
        }
        new EventTracker().trackLoginView("fullscreen_L3");
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.otp_layout_new,container,false);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature only works before the window's content is set, so it runs here,
            // before the returned view is placed in the dialog.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
        }

        // Must run before init, which formats mobileNumber into the header and starts the
        // countdown.
        if (getArguments() != null) {
            mobileNumber = getArguments().getString(ARG_MOB_NUM);
            code = getArguments().getString(ARG_CODE);
            cleverTapID = getArguments().getString(ARG_CLEVERTAP_ID);
            isSaveRecord = getArguments().getBoolean(ARG_SAVE_USER);
            verificationId = getArguments().getString(ARG_VERIFICATION_ID);
        }

        // initDB comes first because userDetails, loaded there once, later decides in verifyOTP
        // which task runs and supplies its country code and user id.
        initDB();
        init();
        return view;
    }

    /**
     * Opens the local database and reads the current user row; the same helper instance later
     * receives the saved row in saveUSRRecord.
     */
    private void initDB() {
        evrorexDBHelper = new MagazineDatabase(getActivity());
        evrorexDBHelper.openDatabase();
        userDetails = evrorexDBHelper.getUserDetails();
    }

    private void init() {
        imgBack     = view.findViewById(R.id.back);
        otpView     = view.findViewById(R.id.otp_view);
        txtMob      = view.findViewById(R.id.txt_mob_number);
        btnVerify   = view.findViewById(R.id.btn_next);
        btnEdtMobNum= view.findViewById(R.id.lay_edit_mob);
        btnResendOtp= view.findViewById(R.id.lay_resend);
        otpTiming   = view.findViewById(R.id.otp_timing);

        edtEmail        = view.findViewById(R.id.edt_login_email);
        btnContinue     = view.findViewById(R.id.btn_continue);
        successLayout = view.findViewById(R.id.layoutSuccess);
        otpParentLayout = view.findViewById(R.id.otpParentLayout);
        btnStartReading   = successLayout.findViewById(R.id.btn_start_reading);
        txtDesc = successLayout.findViewById(R.id.txtDesc);
        txtDesc = successLayout.findViewById(R.id.otp_timing);

        // The keyboard's GO action runs the same path as the continue button; returning true
        // consumes the event, and any other action falls through to default handling.
        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    continueEmail();
                    return true;
                }
                return false;
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueEmail();
            }
        });

        // Reports to the host that the email is already linked, with true as the exiting flag,
        // after showing progress.
        btnStartReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iLoginCallBack != null) {
                    iLoginCallBack.displayProgress();
                    iLoginCallBack.emailAlreadyLinked(true);
                }
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });

        btnEdtMobNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("OS", "Android");
                    eventInfo.put("Engagement", "M - Otp Edit");
                    eventInfo.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), eventInfo);
                }
                mDismiss();
            }
        });

        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("OS", "Android");
                    eventInfo.put("Engagement", "M - Otp Resend");
                    eventInfo.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), eventInfo);
                }
                // Disabled so repeated taps cannot request several codes; only a countdown from
                // startTimer reaching onFinish enables it again.
                btnResendOtp.setEnabled(false);
                resendOTP();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDismiss();
            }
        });

        // The number is expected without a country code; for example "9876543210" is shown as
        // "+919876543210".
        txtMob.setText(String.format("+91%s", mobileNumber));
        startTimer();
    }

    private void resendOTP() {
        if (iLoginCallBack != null) {
            iLoginCallBack.reSendFirebaseOTP();
        }
    }

    /**
     * Each call starts a new 30-second countdown that ticks every second. Seconds are derived as
     * (ms / 1000) % 60, so 25400 ms shows "00:25"; because the total is under a minute, the
     * minutes part is always 00.
     */
    public void startTimer() {
        new CountDownTimer(30000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000) % 60;
                otpTiming.setText(String.format("00:%02d", seconds));
            }
            // The countdown ending is the only place shown that enables the resend control again.
            public void onFinish() {
                btnResendOtp.setEnabled(true);
            }
        }.start();
    }

    /**
     * Records the tap, rejects an empty code, checks connectivity, hides the keyboard, and then
     * signs in with the trimmed code and the stored verificationId.
     */
    private void verifyOtp() {
        if (getActivity() != null) {
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("OS", "Android");
            eventInfo.put("Engagement", "M - Otp Next");
            eventInfo.put("Page", "Login page");
            AppUtils.trackEngagement(getActivity(), eventInfo);
        }

        if (isValidOTP()) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                hideKeyboard();
                verifyVerificationCode(otpView.getText().toString().trim(),verificationId);
            } else {
                showDisplayMessage(getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * A delivered code takes the same path as a manual tap on verify, including validation and the
     * connectivity check.
     */
    public void onOtpReceived(String otp){
        otpView.setText(otp);
        verifyOtp();
    }

    /**
     * Only checks for emptiness; the code's length and characters are left to Firebase, which
     * rejects a wrong code in the sign-in failure listener.
     */
    private boolean isValidOTP(){
        if(otpView.getText().toString().isEmpty()){
            showDisplayMessage(getResources().getString(R.string.otp_cannotbe_empty));
            return false;
        }
        return true;
    }

    @Override
    public void onOTPVerificationSuccess(OtpVerify otpVerify) {
        if(iLoginCallBack != null) {
            iLoginCallBack.dismissProgress();
            if (isSaveRecord) {
                iLoginCallBack.onOTPVerifySuccess(mobileNumber, otpVerify);
            } else {
                iLoginCallBack.checkgoldClaimed(otpVerify);
            }
            mDismiss();
        }
    }

    @Override
    public void onOTPVerificationFailed(String otpErrMsg) {
        if(iLoginCallBack != null) {
            iLoginCallBack.dismissProgress();
            showDisplayMessage(otpErrMsg);
            otpView.setText("");
        }

    }

    @Override
    public void emailAlreadyLinked(OtpVerify otpVerify) {
        if(iLoginCallBack != null) {
            iLoginCallBack.dismissProgress();
            saveUSRRecord(otpVerify, true);
            mDismiss();
        }
    }

    /**
     * Stores the session token, decrypts the identity fields with the login key, writes the user
     * row and resets the guest preferences. It then either shows the gold-trial panel or passes
     * control to the callback. Any exception, such as a failed decryption, is printed and reported
     * to the host as an error, and every step after it is skipped.
     */
    private void saveUSRRecord(OtpVerify otpVerify, boolean isExiting) {
        try {
            // The token is written only when it is non-empty; commit writes synchronously, so the
            // token is stored before the decryption steps below can fail.
            if (otpVerify != null && otpVerify.getToken() != null && !otpVerify.getToken().equalsIgnoreCase("")) {
                SharedPreferences userSync = getActivity().getSharedPreferences("usersync", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = userSync.edit();
                editor.putString("MGZ_TKN",otpVerify.getToken());
                editor.commit();
            }
            Values values = Values.getInstance();
            // All four identity fields are decrypted with the same login key; any failure throws
            // to the catch block, so no user row is written.
            String uuid = AesHelper.getInstance().decrypt(otpVerify.getUuid(),values.loginKey());
            String userID = AesHelper.getInstance().decrypt(otpVerify.getUserId(),values.loginKey());
            String mobile = AesHelper.getInstance().decrypt(otpVerify.getMob(),values.loginKey());
            String email = AesHelper.getInstance().decrypt(otpVerify.getEmail(),values.loginKey());
            ContentValues contentValues = new ContentValues();
            contentValues.put("uuid", uuid);
            contentValues.put("user_id", userID);
            // String concatenation turns a null getter result into the text "null" rather than an
            // empty value.
            contentValues.put("usr_f_name", "" + otpVerify.getFname());
            contentValues.put("usr_email", "" + email);
            contentValues.put("usr_mob", "" + mobile);
            contentValues.put("is_fb_usr", "5");
            if (otpVerify.getNickname() != null) {
                contentValues.put("nick_name", "" + otpVerify.getNickname());
            } else {
                contentValues.put("nick_name", "");
            }

            // Null server values become empty strings so the checks below can call isEmpty and
            // equals without null checks.
            String ageRating = otpVerify.getAgeRate() != null ? otpVerify.getAgeRate() : "";
            String ageBlock = otpVerify.getAgeBlocked() != null ? otpVerify.getAgeBlocked() : "";
            // A referral value that is non-empty and not "0" overrides the server and forces the
            // block flag to "1"; for example "2" gives "1", while a missing value or "0" keeps the
            // server value.
            String referrerAgeBlock = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_block", "");
            if (!referrerAgeBlock.isEmpty() && !referrerAgeBlock.equals("0"))
                ageBlock = "1";

            // An empty rating, "0" or "-1" is skipped. Otherwise the raw rating goes to
            // parental_age, while "4" is stored as "3" in the row. For example, with rating "2"
            // and referrer rating "3", 2 < 3, so age_rating becomes "2" and parental control is
            // marked selected; with rating "4" and referrer "3", 3 < 3 fails and the column is
            // left unset.
            if(!ageRating.isEmpty() && !ageRating.equals("0") && !ageRating.equals("-1")){
                UserPrefs.getInstance(getActivity()).putStringValue("parental_age", ageRating);
                String finalAgeRate = ageRating.equals("4") ? "3" : ageRating;
                String referrerAgeRating = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_rating", "");
                if (referrerAgeRating.equals("") || AppUtils.parseIntSafe(finalAgeRate) < AppUtils.parseIntSafe(referrerAgeRating)) {
                    contentValues.put("age_rating", finalAgeRate);
                    UserPrefs.getInstance(getActivity()).setBoolean("selected_parental_control", true);
                }
            }
            // age_block is written unless it is empty or "-1", so a value of "0" is still stored.
            if(!ageBlock.isEmpty() && !ageBlock.equals("-1"))
                contentValues.put("age_block", ageBlock);

            // These preference keys are reset once the account is known, so values left in them
            // from an earlier session are not carried forward.
            UserPrefs.getInstance(getActivity()).putStringValue("uid", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("uuid", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("email", "");
            UserPrefs.getInstance(getActivity()).putStringValue("isNewUser", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("guest_purchase", "0");
            Analytics.setUserId(userID);
            // The row is read back after saving so userDetails reflects what was stored; the log
            // then prints the stored mobile number or "Null".
            evrorexDBHelper.saveUserDetails(contentValues);
            userDetails = evrorexDBHelper.getUserDetails();
            Log.e("Mob", userDetails.getUsrMob() != null && !userDetails.getUsrMob().isEmpty() ? userDetails.getUsrMob() : "Null");

            // The same event map goes to both login trackers, with the decrypted user id and
            // email.
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("OS", "Android");
            eventInfo.put("Action", "Success");
            eventInfo.put("Type", "Mobile");
            AppUtils.trackLogin(getActivity(), eventInfo, userID, email);
            new AppsFlyerTracker(getContext()).logLogin(eventInfo);
            // A trial flag of "1" keeps the dialog open and swaps the OTP form for the success
            // panel; any other value hands control back to the host with isExiting.
            if (otpVerify.getGoldTrialClaimed() != null && otpVerify.getGoldTrialClaimed().equals("1")) {
                if(iLoginCallBack != null){
                    iLoginCallBack.dismissProgress();
                }
                otpParentLayout.setVisibility(View.GONE);
                MagazineDatabase dbHelper = new MagazineDatabase(getActivity());
                dbHelper.openDatabase();
                ArrayList<AppConfigModel> configList = dbHelper.getAppConfigs();
                // These defaults are used only when the config table is empty; otherwise the first
                // config row supplies the magazine count and the trial length in days used in the
                // text.
                String mags = "9000";
                String freeTrial = "7";
                if (configList != null && configList.size() > 0) {
                    mags = configList.get(0).getMags();
                    freeTrial = configList.get(0).getFree_trial();
                }

                // Passing this as the ImageGetter makes the img tag resolve through getDrawable,
                // which maps "reg_gold_icon.png" to a drawable resource.
                Spanned html = Html.fromHtml(
                        "You can now read " + mags + "+ magazines, leading newspapers and premium stories which are part of Northpage Plus, indicated by <img src ='" + "reg_gold_icon.png" + "'> icon, free for "+freeTrial+" days",
                        this,
                        null);
                txtDesc.setText(html);
                successLayout.setVisibility(View.VISIBLE);
            } else {
                if (iLoginCallBack != null) {
                    iLoginCallBack.emailAlreadyLinked(isExiting);
                }

            }


        }catch (Exception e) {
            // Also covers a null otpVerify, since the decrypt calls dereference it outside the
            // token check.
            e.printStackTrace();
            if (iLoginCallBack != null) {
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.error_fetching));
            }
        }
    }

    @Override
    public void onStart() {
        // Runs after the view exists: the window is made full width with its height following the
        // content, and setCancelable(false) stops back presses from closing it, so only the edit
        // and back buttons or the callbacks dismiss it.
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
        }
    }

    /**
     * dismiss can throw IllegalStateException, for example when the fragment is not attached to a
     * FragmentManager; it is printed and ignored so callbacks that arrive late cannot crash the
     * app.
     */
    private void mDismiss(){
        try {
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Clearing the callback makes every handler that checks it for null do nothing after
        // detach.
        super.onDetach();
        if(iLoginCallBack!=null)
            iLoginCallBack = null;
    }

    private void showDisplayMessage(String displayMessage){
        Toast.makeText(getContext(),displayMessage,Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows progress, then signs in. The completion listener acts only on success and moves on to
     * verifyOTP; every failure goes to the failure listener, which hides progress and shows one
     * message, or two in the instant case.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        if(iLoginCallBack!=null){
            iLoginCallBack.displayProgress();
        }
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            verifyOTP(user);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if(iLoginCallBack != null){
                    iLoginCallBack.dismissProgress();
                    if(isInstantVerification){
                        showDisplayMessage(getResources().getString(R.string.failed_to_send_otp));
                    }
                    // FirebaseAuthInvalidCredentialsException is how Firebase reports a wrong or
                    // expired code; any other error shows its raw message.
                    if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        // invalid code
                        showDisplayMessage(getResources().getString(R.string.invalid_otp));
                    } else {
                        showDisplayMessage("" + e.getMessage());
                    }
                }
            }
        });

    }
    /**
     * Builds the credential from the id issued when the code was sent and the entered code, then
     * signs in.
     */
    private void verifyVerificationCode(String otp, String verificationId) {
        //creating the credential
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);

        //signing the user
        signInWithPhoneAuthCredential(credential);
    }
    /**
     * Ignores null or empty input. Otherwise it fills the field and signs in directly, skipping
     * the tracking, connectivity check and keyboard hiding that verifyOtp performs.
     */
    public void setCode(String code){
        if(code!=null && !code.isEmpty() && !code.equals("")){
            otpView.setText(code);
            verifyVerificationCode(code,verificationId);


        }

    }

    /**
     * Fetches a fresh ID token (forceRefresh true) and always hides progress when it completes.
     * The tasks start only while the activity is alive and not finishing; both receive the typed
     * code, the country code, the Firebase user and the token.
     */
    private void verifyOTP(FirebaseUser user) {
        user.getIdToken(true)
                .addOnCompleteListener(task -> {
                    if(iLoginCallBack!=null){
                        iLoginCallBack.dismissProgress();
                    }
                    if (task.isSuccessful()) {
                        String authToken = task.getResult().getToken();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            new EventTracker().trackLoginAction("mobile", "action", "success", "", "fullscreen_L3");
                            // Records that the login flow has reached its third screen on the host
                            // activity.
                            if (requireActivity() instanceof LoginNewActivity) {
                                ((LoginNewActivity) requireActivity()).screenLevel = 3;
                            }

                            // Uses the user row loaded in initDB: a stored email means linking the
                            // mobile to that account and passing the whole row, while no email
                            // means plain OTP verification with only the user id.
                            if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().isEmpty()) {
                                LinkMobileTask linkMobileTask = new LinkMobileTask("LinkMobileTask");
                                linkMobileTask.setParams(OtpFragmentNew.this, getActivity(), mobileNumber,
                                        otpView.getText().toString().trim(), userDetails.getCountry_Code(),
                                        cleverTapID, userDetails, user, authToken);
                                linkMobileTask.execute();

                            } else {
                                VerifyOTPTask verifyOTPTask = new VerifyOTPTask("VerifyOTPTask");
                                verifyOTPTask.setParams(OtpFragmentNew.this, getActivity(), mobileNumber,
                                        otpView.getText().toString().trim(), userDetails.getCountry_Code(),
                                        cleverTapID, userDetails.getUserID(), user, authToken);
                                verifyOTPTask.execute();
                            }
                        }
                    } else if (getActivity() != null) {
                        // Shows the exception's message, or the generic fetch error when it has
                        // none.
                        if (task.getException().getMessage() != null) {
                            showDisplayMessage(task.getException().getMessage());
                        } else {
                            showDisplayMessage(getResources().getString(R.string.error_fetching));
                        }
                    }
                });
    }

    @Override
    public Drawable getDrawable(String source) {
        int id = 0;
        if(source.equals("reg_gold_icon.png"))
            id = R.drawable.reg_gold_icon;

        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(id);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in with a credential that is already complete, so no code is typed; the flag only
     * changes which messages appear on failure.
     */
    public void instantVerification(PhoneAuthCredential phoneAuthCredential){
        isInstantVerification = true;
        signInWithPhoneAuthCredential(phoneAuthCredential);
    }

    /**
     * Checks run in order: empty, then email format, then connectivity. Only when all three pass
     * does the host check the address, with true as its second argument; each failure shows its
     * own message.
     */
    private void continueEmail(){
        HashMap<String, String> eventInfo = new HashMap<>();
        eventInfo.put("OS", "Android");
        eventInfo.put("Engagement", "M - E - Continue");
        eventInfo.put("Page", "Login page");
        AppUtils.trackEngagement(getActivity(), eventInfo);
        hideKeyboard();
        if (edtEmail.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));
        } else if (AppUtils.isValidEmail(edtEmail.getText().toString())) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                if(iLoginCallBack!=null) {
                    iLoginCallBack.checkEmailExistsOrNot(edtEmail.getText().toString(),true);
                }
            } else {
                showDisplayMessage(getResources().getString(R.string.no_internet));
            }
        } else {
            showDisplayMessage(getResources().getString(R.string.invalid_email));
        }
    }

    /**
     * Uses the fragment's root view token, so the view must still be attached; getActivity must
     * also be non-null here.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
