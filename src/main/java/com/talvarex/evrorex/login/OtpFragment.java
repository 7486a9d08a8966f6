/*
 * Runs the phone-number OTP step of login. A code comes from the Verify button, setCode,
 * onOtpReceived or instantVerification, and is turned into a Firebase phone credential using the
 * verificationId passed in the arguments. After sign-in a fresh ID token is fetched, and either
 * LinkMobileTask runs (when the stored user already has an email) or VerifyOTPTask does. Those
 * tasks answer through onOTPVerificationSuccess, onOTPVerificationFailed and emailAlreadyLinked.
 * The last of these writes the account to the local database and preferences, then shows the
 * gold-trial panel or hands control back to the host. The host activity is cast to ILoginCallBack
 * on attach, and the views and userDetails exist only after onCreateView, so code entry must wait
 * until the view is created.
 */
package com.talvarex.evrorex.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.AppsFlyerTracker;
import com.talvarex.evrorex.login.tasks.LinkMobileTask;
import com.talvarex.evrorex.login.tasks.VerifyOTPTask;
import com.talvarex.evrorex.loginnew.OTPView;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import app.crypto.AesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.MagazineDatabase;

/**
 * Implements the two task callback interfaces so the background tasks can report back here. It
 * also implements Html.ImageGetter so the gold-trial description can show an inline icon.
 */
public class OtpFragment extends Fragment implements VerifyOTPTask.IVerifyOTPTask,
        LinkMobileTask.ILinkMobTask,
        Html.ImageGetter {

    private ImageView imgBack;
    private OTPView otpView;
    private TextView txtMob;
    private FirebaseAuth mAuth;
    private View view, successLayout;
    private Button btnVerify, btnStartReading;
    /**
     * mobileNumber, cleverTapID and verificationId are filled from the arguments in onCreateView
     * and passed unchanged to the tasks and to the credential builder.
     */
    private String mobileNumber, code, cleverTapID, verificationId;
    private LinearLayout btnEdtMobNum, btnResendOtp, otpParentLayout;

    private EditText edtEmail;
    private Button btnContinue;
    private TextView txtDesc;

    private static final String ARG_MOB_NUM = "mobile_num";
    private static final String ARG_CODE = "code";
    private static final String ARG_CLEVERTAP_ID = "clever_tap_id";
    private static final String ARG_SAVE_USER = "save_user";
    private static final String ARG_VERIFICATION_ID = "verification_id";
    /**
     * Decides the route in onOTPVerificationSuccess: true sends the result to onOTPVerifySuccess,
     * false sends it to checkgoldClaimed.
     */
    private boolean isSaveRecord;
    /**
     * Set in onAttach and cleared in onDetach. Each call on it is null-checked, so task results
     * that arrive after detach reach no host.
     */
    private ILoginCallBack iLoginCallBack;
    private MagazineDatabase evrorexDBHelper;
    /**
     * Loaded in initDB and reloaded after saveUSRRecord writes the row. verifyOTP reads its email
     * to choose between linking the mobile and a plain OTP verification.
     */
    private UserDetails userDetails;

    /**
     * Only instantVerification sets this. When set, a sign-in failure first shows the
     * failed-to-send message and then the specific error message.
     */
    private boolean isInstantVerification = false;

    /**
     * The engagement event is tracked before any check. The checks then run in order: an empty
     * field gives the empty-email error; a valid email with a network connection goes to
     * checkEmailExistsOrNot with true; a valid email without a connection gives the no-internet
     * error; anything else gives the invalid-email error.
     */
    private void continueEmail() {
        HashMap<String, String> engagementMap = new HashMap<String, String>();
        engagementMap.put("OS", "Android");
        engagementMap.put("Engagement", "M - E - Continue");
        engagementMap.put("Page", "Login page");
        AppUtils.trackEngagement(getActivity(), engagementMap);

        hideKeyboard();

        if (edtEmail.getText().toString().isEmpty()) {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.emailid_cannotbe_empty));
        } else if (AppUtils.isValidEmail(edtEmail.getText().toString())) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                if (iLoginCallBack != null)
                    iLoginCallBack.checkEmailExistsOrNot(edtEmail.getText().toString(), true);
            } else {
                if (iLoginCallBack != null)
                    iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
            }
        } else {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_email));
        }
    }

    /**
     * Uses the fragment's root view for the window token, so it needs an inflated view and an
     * attached activity.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Must run after the layout is inflated into view. It finds every widget, wires every click
     * and editor listener, and shows the number.
     */
    private void init() {
        imgBack = view.findViewById(R.id.back);
        otpView = view.findViewById(R.id.otp_view);
        txtMob = view.findViewById(R.id.txt_mob_number);
        btnVerify = view.findViewById(R.id.btn_next);
        btnEdtMobNum = view.findViewById(R.id.lay_edit_mob);
        btnResendOtp = view.findViewById(R.id.lay_resend);

        edtEmail = view.findViewById(R.id.edt_login_email);
        btnContinue = view.findViewById(R.id.btn_continue);

        successLayout = view.findViewById(R.id.layoutSuccess);
        otpParentLayout = view.findViewById(R.id.otpParentLayout);
        // These two lookups are scoped to successLayout, because the button and the description
        // belong to the gold-trial panel, not to the OTP form.
        btnStartReading = successLayout.findViewById(R.id.btn_start_reading);
        txtDesc = successLayout.findViewById(R.id.txtDesc);

        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action is consumed and submits the email. Returning false
                // for other actions leaves them to the default handling.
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

        btnStartReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the gold-trial panel has been shown. It is how the host finally
                // learns about the completed login, with true as the email-checked flag.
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
                    HashMap<String, String> engagementMap = new HashMap<String, String>();
                    engagementMap.put("OS", "Android");
                    engagementMap.put("Engagement", "M - Otp Edit");
                    engagementMap.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), engagementMap);


                }
                if (iLoginCallBack != null) {
                    iLoginCallBack.dismissFragment();
                }
            }
        });

        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    HashMap<String, String> engagementMap = new HashMap<String, String>();
                    engagementMap.put("OS", "Android");
                    engagementMap.put("Engagement", "M - Otp Resend");
                    engagementMap.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), engagementMap);
                }
                resendOTP();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iLoginCallBack != null) {
                    iLoginCallBack.dismissFragment();
                }
            }
        });

        // The number is always shown with the +91 prefix. If the mobile-number argument is absent,
        // String.format prints the text null after it.
        txtMob.setText(String.format("+91%s", mobileNumber));
    }

    /**
     * Keeps the database helper open for later use by saveUSRRecord. It loads the stored user that
     * decides which verification task runs.
     */
    private void initDB() {
        evrorexDBHelper = new MagazineDatabase(getActivity());
        evrorexDBHelper.openDatabase();
        userDetails = evrorexDBHelper.getUserDetails();
    }

    /**
     * Only emptiness is checked here. Length and digit rules are left to Firebase, which rejects a
     * wrong code at sign-in.
     */
    private boolean isValidOTP() {
        if (otpView.getText().toString().isEmpty()) {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.otp_cannotbe_empty));
            return false;
        }
        return true;
    }

    /**
     * Each value is stored under its ARG_ key and read back in onCreateView. The fragment is meant
     * to be created through this method rather than a bare constructor.
     */
    public static OtpFragment newInstance(String mobNum, String code,
                                          String cleverTapId, boolean isSaveUser,
                                          String verificationId) {
        OtpFragment otpFragment = new OtpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOB_NUM, mobNum);
        args.putString(ARG_CODE, code);
        args.putString(ARG_CLEVERTAP_ID, cleverTapId);
        args.putBoolean(ARG_SAVE_USER, isSaveUser);
        args.putString(ARG_VERIFICATION_ID, verificationId);
        otpFragment.setArguments(args);
        return otpFragment;
    }

    /**
     * Sending a new code is left entirely to the host. This fragment only forwards the request.
     */
    private void resendOTP() {
        if (iLoginCallBack != null) {
            iLoginCallBack.reSendFirebaseOTP();
        }
    }

    /**
     * Any exception in here is printed and reported to the host as an error, so neither the success
     * layout nor the success callback runs in that case. The token is written before decryption, so it is kept even if a
     * later step throws.
     */
    private void saveUSRRecord(OtpVerify otpVerify, boolean fromEmailChecked) {
        try {
            // The token is stored only when it is non-empty. commit writes it synchronously before
            // the remaining steps run.
            if (otpVerify != null && otpVerify.getToken() != null &&
                    !otpVerify.getToken().equalsIgnoreCase("")) {
                SharedPreferences getLoginData = getActivity().getSharedPreferences
                        ("usersync", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = getLoginData.edit();
                editor.putString("MGZ_TKN", otpVerify.getToken());
                editor.commit();
            }

            // Account fields arrive encrypted with the login key
            Values values = Values.getInstance();
            // All four account fields are decrypted with the same login key. A decryption failure
            // falls into the catch block, so nothing is saved to the database.
            String uuidStr = AesHelper.getInstance().decrypt(otpVerify.getUuid(), values.loginKey());
            String userId = AesHelper.getInstance().decrypt(otpVerify.getUserId(), values.loginKey());
            String mobile = AesHelper.getInstance().decrypt(otpVerify.getMob(), values.loginKey());
            String email = AesHelper.getInstance().decrypt(otpVerify.getEmail(), values.loginKey());

            ContentValues usrDetails = new ContentValues();
            usrDetails.put("uuid", uuidStr);
            usrDetails.put("user_id", userId);
            // Concatenating with an empty string turns a null name, email or mobile into the
            // literal text null rather than storing SQL NULL.
            usrDetails.put("usr_f_name", otpVerify.getFname() + "");
            usrDetails.put("usr_email", email + "");
            usrDetails.put("usr_mob", mobile + "");
            usrDetails.put("is_fb_usr", "5");
            if (otpVerify.getNickname() != null) {
                usrDetails.put("nick_name", otpVerify.getNickname() + "");
            } else {
                usrDetails.put("nick_name", "");
            }

            //Age rating
            String ageRating = otpVerify.getAgeRate() != null ? otpVerify.getAgeRate() : "";

            //Age block
            String ageBlock = otpVerify.getAgeBlocked() != null ? otpVerify.getAgeBlocked() : "";

            // Any referrer age-block value other than empty or 0 overrides the server value and
            // forces the block to 1.
            String refAgeBlocked = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_block", "");
            if (!refAgeBlocked.isEmpty() && !refAgeBlocked.equals("0"))
                ageBlock = "1";

            // Ratings that are empty, 0 or -1 leave parental settings untouched. The raw rating
            // goes to parental_age before the 4-to-3 mapping, so preferences keep the server
            // value.
            if (ageRating != null && !ageRating.isEmpty() && !ageRating.equals("0") && !ageRating.equals("-1")) {
                UserPrefs.getInstance(getActivity()).putStringValue("parental_age", ageRating);

                // A rating of 4 is stored as 3
                if (ageRating.equals("4"))
                    ageRating = "3";

                // Apply the rating only if there is no referrer rating or it is lower than the referrer's
                final String refAgeRate = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_rating", "");
                // The rating is compared as an integer with the referrer's. For example, server 2
                // with referrer 3 gives 2 < 3, so age_rating 2 is saved and parental control is
                // marked as selected. Server 4 with referrer 3 becomes 3, and 3 < 3 fails, so
                // nothing is applied.
                if (refAgeRate.equals("") || AppUtils.parseIntSafe(ageRating) < AppUtils.parseIntSafe(refAgeRate)) {
                    usrDetails.put("age_rating", ageRating);
                    UserPrefs.getInstance(getActivity()).setBoolean("selected_parental_control", true);
                }
            }

            // A block of 0 is still written to the row. Only an empty value or -1 is left out.
            if (!ageBlock.isEmpty() && !ageBlock.equals("-1")) {
                usrDetails.put("age_block", ageBlock);
            }
            // Resets the guest-session preference values now that a real account is being stored.
            UserPrefs.getInstance(getActivity()).putStringValue("uid", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("uuid", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("email", "");
            UserPrefs.getInstance(getActivity()).putStringValue("isNewUser", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("guest_purchase", "0");

            // The row is saved and then read back, so userDetails reflects the database. The
            // logged mobile falls back to the text Null when the stored value is empty.
            evrorexDBHelper.saveUserDetails(usrDetails);
            userDetails = evrorexDBHelper.getUserDetails();
            String mobileNo = "Null";
            if (userDetails.getUsrMob() != null && !userDetails.getUsrMob().isEmpty())
                mobileNo = userDetails.getUsrMob();

            Log.e("Mob", mobileNo);

            HashMap<String, String> loginMap = new HashMap<>();
            loginMap.put("OS", "Android");
            loginMap.put("Action", "Success");
            loginMap.put("Type", "Mobile");
            AppUtils.trackLogin(getActivity(), loginMap, userId, email);
            AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker(getContext());
            appsFlyerTracker.logLogin(loginMap);

            // When the server reports a claimed gold trial (value 1), the host is not called yet.
            // The OTP form is hidden and the success panel is shown, and the Start Reading button
            // later notifies the host. Any other value notifies the host at once.
            if (otpVerify.getGoldTrialClaimed() != null && otpVerify.getGoldTrialClaimed().equals("1")) {
                if (iLoginCallBack != null)
                    iLoginCallBack.dismissProgress();

                otpParentLayout.setVisibility(View.GONE);

                MagazineDatabase db = new MagazineDatabase(getActivity());
                db.openDatabase();
                ArrayList<AppConfigModel> configModels = db.getAppConfigs();
                // The first config row supplies the magazine count and trial length. The defaults
                // 9000 and 7 are used only when the config table is empty.
                String mags = "9000", freeTrial = "7";
                if (configModels != null && configModels.size() > 0) {
                    mags = configModels.get(0).getMags();
                    freeTrial = configModels.get(0).getFree_trial();
                }

                String desc = "You can now read " + mags + "+ magazines, leading newspapers and premium stories which are part of Evrorex GOLD, indicated by <img src ='reg_gold_icon.png'> icon, free for " + freeTrial + " days";

                // The img tag in desc is resolved through this fragment's getDrawable, which is
                // why the fragment implements ImageGetter.
                Spanned htmlData = Html.fromHtml(desc, this, null);

                txtDesc.setText(htmlData);

                successLayout.setVisibility(View.VISIBLE);
            } else {
                if (iLoginCallBack != null)
                    iLoginCallBack.emailAlreadyLinked(fromEmailChecked);
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (iLoginCallBack != null) {
                iLoginCallBack.dismissProgress();
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.error_fetching));
            }
        }
    }

    /**
     * Progress is shown before the asynchronous sign-in. A successful result continues to the
     * token fetch. An unsuccessful completion does nothing in the completion listener, because the
     * failure listener reports the error.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        if (iLoginCallBack != null)
            iLoginCallBack.displayProgress();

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
                if (iLoginCallBack != null) {
                    if (isInstantVerification)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.failed_to_send_otp));

                    // A rejected credential, such as a mistyped code, gets the invalid-OTP
                    // message. Other errors show their own message, and concatenating with an
                    // empty string prevents a null argument.
                    if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_otp));
                    } else {
                        iLoginCallBack.showErrorMessage(e.getMessage() + "");
                    }
                }
            }
        });
    }

    /**
     * getIdToken(true) forces a token refresh, so the backend task gets a current token. If the
     * activity is gone or finishing when the token arrives, no task is started.
     */
    private void verifyOTP(FirebaseUser mFirebaseUser) {
        mFirebaseUser.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // A stored email means an existing account, so LinkMobileTask
                                // receives the whole userDetails. Without one, VerifyOTPTask
                                // receives just the user id. Both receive the trimmed code
                                // currently in otpView.
                                if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().isEmpty()) {
                                    LinkMobileTask linkMobileTask = new LinkMobileTask("LinkMobileTask");
                                    linkMobileTask.setParams(OtpFragment.this, getActivity(),
                                            mobileNumber, otpView.getText().toString().trim(),
                                            userDetails.getCountry_Code(), cleverTapID,
                                            userDetails, mFirebaseUser, idToken);
                                    linkMobileTask.execute();
                                } else {
                                    VerifyOTPTask verifyOTPTask = new VerifyOTPTask("VerifyOTPTask");
                                    verifyOTPTask.setParams(OtpFragment.this,
                                            getActivity(), mobileNumber, otpView.getText().toString().trim(),
                                            userDetails.getCountry_Code(), cleverTapID, userDetails.getUserID(),
                                            mFirebaseUser, idToken);
                                    verifyOTPTask.execute();
                                }
                            }
                        } else if (iLoginCallBack != null) {
                            // The exception's own message is preferred, with the generic fetching
                            // error as a fallback when it has none.
                            if (task.getException().getMessage() != null) {
                                iLoginCallBack.showErrorMessage(task.getException().getMessage());
                            } else
                                iLoginCallBack.showErrorMessage(getResources().getString(R.string.error_fetching));
                        }
                    }
                });
    }

    /**
     * The order is: track the tap, reject an empty code, require a network connection, hide the
     * keyboard, then build and sign in with the credential.
     */
    private void verifyOtp() {
        if (getActivity() != null) {
            HashMap<String, String> engagementMap = new HashMap<String, String>();
            engagementMap.put("OS", "Android");
            engagementMap.put("Engagement", "M - Otp Next");
            engagementMap.put("Page", "Login page");
            AppUtils.trackEngagement(getActivity(), engagementMap);
        }

        if (isValidOTP()) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                hideKeyboard();

                verifyVerificationCode(otpView.getText().toString().trim(), verificationId);

            } else {
                if (iLoginCallBack != null) {
                    iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                }
            }
        }
    }

    /**
     * Pairs the typed code with the verificationId from the arguments. Firebase checks the pair at
     * sign-in, not here.
     */
    private void verifyVerificationCode(String code, String id) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(id, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Called by the linking task. The record is saved with fromEmailChecked true, but only while a
     * host is attached.
     */
    @Override
    public void emailAlreadyLinked(OtpVerify otpVerify) {
        if (iLoginCallBack != null)
            saveUSRRecord(otpVerify, true);
    }

    @Override
    public Drawable getDrawable(String source) {
        int resId = 0;
        if (source.equals("reg_gold_icon.png")) {
            resId = R.drawable.reg_gold_icon;
        }

        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(resId);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;
    }

    /**
     * Takes a credential that was obtained without the user typing a code. It sets the flag first,
     * so a failure also shows the failed-to-send message, and then uses the same sign-in path.
     */
    public void instantVerification(PhoneAuthCredential phoneAuthCredential) {
        isInstantVerification = true;
        signInWithPhoneAuthCredential(phoneAuthCredential);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host activity does not implement ILoginCallBack.
        iLoginCallBack = (ILoginCallBack) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAuth is created only when an activity is present. Sign-in depends on it being non-null.
        if (getActivity() != null) {
            HashMap<String, String> pageMap = new HashMap<String, String>();
            pageMap.put("OS", "Android");
            pageMap.put("Page", "M - Otp Page");
            AppUtils.trackPageView(getActivity(), pageMap);

            mAuth = FirebaseAuth.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.otp_layout, container, false);

        // The arguments are read before initDB and init, so the mobile number is available when
        // init displays it.
        if (getArguments() != null) {
            mobileNumber = getArguments().getString(ARG_MOB_NUM);
            code = getArguments().getString(ARG_CODE);
            cleverTapID = getArguments().getString(ARG_CLEVERTAP_ID);
            isSaveRecord = getArguments().getBoolean(ARG_SAVE_USER);
            verificationId = getArguments().getString(ARG_VERIFICATION_ID);
        }

        initDB();
        init();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes late task or Firebase callbacks skip their host calls.
        if (iLoginCallBack != null)
            iLoginCallBack = null;
    }

    @Override
    public void onOTPVerificationFailed(String message) {
        if (iLoginCallBack != null) {
            iLoginCallBack.showErrorMessage(message);
            otpView.setText("");
        }
    }

    @Override
    public void onOTPVerificationSuccess(OtpVerify otpVerify) {
        if (iLoginCallBack != null) {
            if (isSaveRecord) {
                iLoginCallBack.onOTPVerifySuccess(mobileNumber, otpVerify);
            } else {
                iLoginCallBack.checkgoldClaimed(otpVerify);
            }
        }
    }

    /**
     * Fills the field and then runs the same path as the Verify button, including tracking, the
     * empty check and the network check.
     */
    public void onOtpReceived(String otp) {
        otpView.setText(otp);
        verifyOtp();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Unlike onOtpReceived, this skips tracking, the network check and hiding the keyboard, and
     * builds the credential directly. A null or empty code is ignored.
     */
    public void setCode(String code) {
        if (code != null && !code.isEmpty() && !code.equals("")) {
            otpView.setText(code);

            verifyVerificationCode(code, verificationId);
        }
    }
}
