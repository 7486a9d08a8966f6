/*
 * Runs a multi-step sign-in screen inside a fragment. It offers a chooser step with mobile, email
 * and social options, a mobile step that hands the number to the host for an OTP, and an email
 * step. The email step first asks the host to check the address and, once showPasswordField has
 * revealed the password box, runs a LoginTask itself. The host activity is captured in onAttach as
 * ILoginCallBack; it receives error messages, social sign-in requests and the final result, and
 * LoginTask reports back through the ILoginTask methods. onCreateView reads the arguments, opens
 * the database and then builds the UI, because init reads the user record, app configs and
 * preferences to pick the headline. After a successful login the CleverTap profile for the typed
 * email is fetched, and its interests and English-only language choices are saved to UserPrefs.
 */
package com.talvarex.evrorex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.login.tasks.LoginTask;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CampaignSkuUtils;
import com.talvarex.evrorex.utils.CouponDateHelper;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.crypto.StringUtils;

import app.data.response.CleverTapResponse;

import app.database.MagazineDatabase;

import app.tier.UrlConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragmentNew extends Fragment implements LoginTask.ILoginTask {

    /**
     * Bundle keys written by newInstance and read back in onCreateView; either stored value may be
     * null.
     */
    private static final String ARG_PARAM1 = "user_country";
    private static final String ARG_PARAM2 = "user_email";
    /**
     * Root view inflated in onCreateView; init looks up every widget from it and hideKeyboard
     * takes its window token, so neither can run before inflation.
     */
    private View view;
    /**
     * Null when no arguments were given. The page-view branch in init treats null as the "M" page,
     * while the click handlers test equals("IN") and so treat null as the "E" engagement.
     */
    private String countryCode;
    private String email;
    private EditText edtEmail;
    private EditText edtLoginPwd;
    private Button btnLoginMob;
    private Button btnContinue;
    private Button btnContinueEmail;
    AutoCompleteTextView edtLoginEmail;

    private UserDetails userDetails;
    /**
     * Both are set in init from the "AutoEmail" preferences file, which holds remembered emails as
     * one comma-separated string; performEmailLogin writes through them, so it relies on init
     * having run first.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private ImageView btnLogTwitter;
    private ImageView imgDismiss;
    ILoginCallBack iLoginCallBack;
    /**
     * Opened once per fragment instance in initDB and handed to LoginTask in
     * signInAccountWithPassword.
     */
    private MagazineDatabase evrorexDBHelper;
    private String magazineName = "", magGold = "";
    private ImageView btnLogFb;
    EditText edtMobileNumber;

    /**
     * Registered in onAttach, before the fragment is created, as the activity result API requires;
     * getHintPhoneNumber launches the phone-number picker through it and its callback fills
     * edtMobileNumber.
     */
    private ActivityResultLauncher<IntentSenderRequest> hintResult;
    private int RESOLVE_HINT = 2;
    /**
     * Stays null if the lookup in getCleverTapId throws; it is passed to LoginTask as it is.
     */
    private String cleverTapId;


    Button btnLoginEmail;
    private TextView title;
    TextView txtForgotPwd, clickHereOtp;
    /**
     * Step containers toggled by the click handlers. Which of them are visible defines the current
     * step: the chooser (continue buttons, social layouts, or-divider), the mobile step, or the
     * email step.
     */
    LinearLayout orLayout, otherSign, emailLayout, mobileLayout, passwordLayout, continueEmail, continueMob, login_social_layouts;
    private TextView txtTermsPrivacy;
    private CheckBox isTermsAccepted;
    private LinearLayout layoutParent;


    private TextView loginText;
    LinearLayout btnGoogleLogin;

    private boolean isBackPressed = false;
    private long lastBackClickTime = 0;

    public LoginFragmentNew() {
        // Required empty public constructor
    }

    /**
     * countryCode is the user's country code and email is the email to prefill. Either may be null.
     */
    public static LoginFragmentNew newInstance(String countryCode, String email) {
        // Values travel in the arguments Bundle, which the framework keeps when it recreates the
        // fragment; fields set on the instance would be lost.
        LoginFragmentNew fragment = new LoginFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, countryCode);
        args.putString(ARG_PARAM2, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_login_new, container, false);


        // Arguments are read each time a view is created, before init uses countryCode and email.
        if (getArguments() != null) {
            countryCode = getArguments().getString(ARG_PARAM1);
            email = getArguments().getString(ARG_PARAM2);
        }
        initDB();
        init();
        return view;
    }

    /**
     * Must run before init, which reads evrorexDBHelper and userDetails.
     */
    private void initDB() {
        // The null check keeps one open database per fragment instance across view recreations,
        // while userDetails is re-read from it on every call.
        if (evrorexDBHelper == null) {
            evrorexDBHelper = new MagazineDatabase(getActivity());
            evrorexDBHelper.openDatabase();
        }
        userDetails = evrorexDBHelper.getUserDetails();

        getCleverTapId();
    }

    private void getCleverTapId() {
        // Any exception from the SDK is only printed, and cleverTapId keeps its previous value,
        // which is null on the first run.
        try {
            cleverTapId = CleverTapAPI.getDefaultInstance(getActivity()).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the widgets, wires every click handler, picks the headline and terms links, sets up
     * email autocomplete and chooses the starting step. It assumes view, countryCode, email,
     * evrorexDBHelper and userDetails are already set.
     */
    private void init() {


        edtLoginEmail = (AutoCompleteTextView) view.findViewById(R.id.edt_log_email);
        edtLoginPwd = (EditText) view.findViewById(R.id.edt_log_password);
        edtMobileNumber = view.findViewById(R.id.edtMobileNumber);
        btnLoginEmail = view.findViewById(R.id.btn_email_login);
        btnLoginMob = view.findViewById(R.id.btn_continue);


        txtForgotPwd = view.findViewById(R.id.txt_forgot_password);
        txtForgotPwd.setVisibility(View.VISIBLE);

        btnLogFb = (ImageView) view.findViewById(R.id.layout_fb_login);
        btnLogTwitter = (ImageView) view.findViewById(R.id.layout_login_twitter);
        btnGoogleLogin = view.findViewById(R.id.layout_google_login);
        continueMob = view.findViewById(R.id.cont_mob);
        continueEmail = view.findViewById(R.id.cont_email);
        orLayout = view.findViewById(R.id.orLayout);
        otherSign = view.findViewById(R.id.otherSignIn);
        emailLayout = view.findViewById(R.id.email_layout);
        mobileLayout = view.findViewById(R.id.lay_mobile_num);
        passwordLayout = view.findViewById(R.id.passwordLayout);
        layoutParent = view.findViewById(R.id.parent_layout);
        clickHereOtp = view.findViewById(R.id.click_here_otp);
        txtTermsPrivacy = view.findViewById(R.id.txt_terms_and_conditions);
        isTermsAccepted = view.findViewById(R.id.isTermsAccepted);
        login_social_layouts = view.findViewById(R.id.login_social_layouts);

        loginText = view.findViewById(R.id.loginText);

        // Both branches prefill the same email and differ only in the tracked page name. This test
        // ignores case but the click handlers use equals, so a code of "in" is tracked as "M" here
        // and as "E" on click.
        if (countryCode != null && !countryCode.equalsIgnoreCase("IN")) {

            edtLoginEmail.setText(email);
            if (getActivity() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Page", "E - Email Login Page");
                AppUtils.trackPageView(getActivity(), map);
            }
        } else {
            edtLoginEmail.setText(email);
            if (getActivity() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Page", "M - Email Login Page");
                AppUtils.trackPageView(getActivity(), map);
            }
        }

        imgDismiss = (ImageView) view.findViewById(R.id.dismiss);
        // This button serves two steps. While passwordLayout is hidden it asks the host to check
        // the email; once showPasswordField has made the password box visible, the same click runs
        // performEmailLogin.
        btnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (countryCode != null && countryCode.equals("IN")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "M - Email Login");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "E - Email Login");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                }
                // isValidLoginFields posts its own error message, so this if has no else; the
                // checks run in the order fields, email format, then network.
                if (isValidLoginFields()) {
                    if (AppUtils.isValidEmail(edtLoginEmail.getText().toString())) {
                        if (AppUtils.hasActiveTransport(getContext())) {
                            if (passwordLayout.getVisibility() == View.VISIBLE) {
                                performEmailLogin();
                            } else {
                                // What happens next is up to the host; showPasswordField is the
                                // public method that opens the password step.
                                if (iLoginCallBack != null)
                                    iLoginCallBack.checkEmailExistsOrNot(edtLoginEmail.getText().toString(), true);
                            }
                        } else {
                            if (iLoginCallBack != null)
                                iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                        }
                    } else {
                        if (iLoginCallBack != null)
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_email));
                    }
                }
            }
        });


        // Mobile step: checks the network, then empty input, then isValidMobile, and only then
        // asks the host to send the OTP; each failure shows one message through the host.
        btnLoginMob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "M - Continue");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);
                }
                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (!edtMobileNumber.getText().toString().isEmpty()) {
                        if (isValidMobile(edtMobileNumber.getText().toString())) {
                            sendOTP();
                        } else {
                            if (iLoginCallBack != null)
                                iLoginCallBack.showErrorMessage(getResources().getString(R.string.mobile_number_invalid));
                        }
                    } else {
                        if (iLoginCallBack != null)
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.mobile_number_empty));
                    }
                } else {
                    if (iLoginCallBack != null)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                }

            }
        });

        // Switches from the chooser to the mobile step: the mobile input and the other sign-in
        // link are shown, everything else is hidden, both inputs are cleared and the phone-number
        // hint picker is started.
        continueMob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                 HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Continue with mobile");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);

                mobileLayout.setVisibility(View.VISIBLE);
                otherSign.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                orLayout.setVisibility(View.GONE);
                login_social_layouts.setVisibility(View.GONE);
                continueEmail.setVisibility(View.GONE);
                continueMob.setVisibility(View.GONE);
                btnGoogleLogin.setVisibility(View.GONE);
                edtLoginEmail.setText("");
                edtMobileNumber.setText("");
                edtLoginEmail.setEnabled(true);
                getHintPhoneNumber();

                // screenLevel is set to 1 at once and raised to 2 by the delayed task below.
                // requireActivity throws when the fragment is detached, but a click arrives only
                // while it is attached.
                if (requireActivity() instanceof LoginNewActivity) {
                    ((LoginNewActivity) requireActivity()).screenLevel = 1;
                }


                Handler handler = new Handler(Looper.getMainLooper());

                HashMap<String, String> ui = new HashMap<>();
                ui.put("interaction_type", "action");
                ui.put("action", "Continue with mobile");
                ui.put("ui_type", "fullscreen_L1");
                ui.put("feature_type", "login");
                ui.put("status", "NULL");
                ui.put("feature_name", "nudge");

                new EventTracker().sendEngagementEvent(ui, "nudge");


                // The posted task is never removed, so the tracking call still runs a second later
                // even if the fragment has gone. The instanceof test is false when getActivity()
                // returns null, so screenLevel is then left unchanged.
                handler.postDelayed(() -> {

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackLoginView("fullscreen_L2");

                    if (getActivity() instanceof LoginNewActivity) {
                        ((LoginNewActivity) getActivity()).screenLevel = 2;
                    }


                }, 1000);

            }
        });

        // Resets to the first email step. The password box, OTP link and forgot-password link are
        // hidden and the button is relabelled, so the next click of btnLoginEmail goes to the
        // email check instead of the login.
        continueEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Continue with email");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);

                mobileLayout.setVisibility(View.GONE);
                otherSign.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.VISIBLE);
                orLayout.setVisibility(View.GONE);
                login_social_layouts.setVisibility(View.GONE);
                continueEmail.setVisibility(View.GONE);
                continueMob.setVisibility(View.GONE);
                btnGoogleLogin.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                clickHereOtp.setVisibility(View.GONE);
                txtForgotPwd.setVisibility(View.GONE);
                btnLoginEmail.setText(getActivity().getResources().getString(R.string.continue_));

                edtLoginEmail.setText("");
                edtMobileNumber.setText("");
                edtLoginEmail.setEnabled(true);

                Handler handler = new Handler(Looper.getMainLooper());

                HashMap<String, String> ui = new HashMap<>();
                ui.put("interaction_type", "action");
                ui.put("action", "Continue with email");
                ui.put("ui_type", "fullscreen_L1");
                ui.put("feature_type", "login");
                ui.put("status", "NULL");

                new EventTracker().sendEngagementEvent(ui, "nudge");


                System.out.println("Fullscreen -> L1");


                handler.postDelayed(() -> {

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackLoginView("fullscreen_L2");

                    if (getActivity() instanceof LoginNewActivity) {
                        ((LoginNewActivity) getActivity()).screenLevel = 2;
                    }

                }, 1000);

            }
        });


        // Returns to the chooser step. The event reports ui_type L2, then after one second the L1
        // view is tracked and screenLevel becomes 1, the reverse of the change made by the
        // continue buttons.
        otherSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "Other Sign-in");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);

                mobileLayout.setVisibility(View.GONE);
                otherSign.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                orLayout.setVisibility(View.VISIBLE);
                login_social_layouts.setVisibility(View.VISIBLE);
                continueEmail.setVisibility(View.VISIBLE);
                // Mobile sign-in is offered only for Indian currency with no active campaign; the
                // same rule is applied again near the end of init, and the two places must agree.
                if (AppUtils.isIndianCurrency(getContext()) && !CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()))
                    continueMob.setVisibility(View.VISIBLE);
                else
                    continueMob.setVisibility(View.GONE);

                btnGoogleLogin.setVisibility(View.VISIBLE);

                Handler handler = new Handler(Looper.getMainLooper());

                HashMap<String, String> ui = new HashMap<>();
                ui.put("interaction_type", "action");
                ui.put("action", "Other Sign-in");
                ui.put("ui_type", "fullscreen_L2");
                ui.put("feature_type", "login");
                ui.put("status", "NULL");

                new EventTracker().sendEngagementEvent(ui, "nudge");


                handler.postDelayed(() -> {

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackLoginView("fullscreen_L1");


                    if (getActivity() instanceof LoginNewActivity) {
                        ((LoginNewActivity) getActivity()).screenLevel = 1;
                    }


                }, 1000);
            }
        });

        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iLoginCallBack != null)
                    iLoginCallBack.dismissFragment();
            }
        });

        // Each social button follows one pattern: track, delegate the sign-in to the host, send a
        // nudge event, set screenLevel to 1, then after one second track the L2 view and set
        // screenLevel to 2.
        btnLogFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Email Facebook");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);


                if (iLoginCallBack != null)
                    iLoginCallBack.performFBLogin();

                Handler handler = new Handler(Looper.getMainLooper());

                HashMap<String, String> ui = new HashMap<>();
                ui.put("interaction_type", "action");
                ui.put("action", "Facebook");
                ui.put("ui_type", "fullscreen_L1");
                ui.put("feature_type", "login");
                ui.put("status", "NULL");

                new EventTracker().sendEngagementEvent(ui, "nudge");


                if (requireActivity() instanceof LoginNewActivity) {
                    ((LoginNewActivity) requireActivity()).screenLevel = 1;
                }

                handler.postDelayed(() -> {

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackLoginView("fullscreen_L2");

                    if (getActivity() instanceof LoginNewActivity) {
                        ((LoginNewActivity) getActivity()).screenLevel = 2;
                    }


                }, 1000);


            }
        });

        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Email Google");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);

                if (iLoginCallBack != null)
                    iLoginCallBack.performGoogleLogin();

                Handler handler = new Handler(Looper.getMainLooper());

                HashMap<String, String> ui = new HashMap<>();
                ui.put("interaction_type", "action");
                ui.put("action", "Continue with Google");
                ui.put("ui_type", "fullscreen_L1");
                ui.put("feature_type", "login");
                ui.put("status", "NULL");

                new EventTracker().sendEngagementEvent(ui, "nudge");


                if (requireActivity() instanceof LoginNewActivity) {
                    ((LoginNewActivity) requireActivity()).screenLevel = 1;
                }

                handler.postDelayed(() -> {

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackLoginView("fullscreen_L2");

                    if (getActivity() instanceof LoginNewActivity) {
                        ((LoginNewActivity) getActivity()).screenLevel = 2;
                    }


                }, 1000);
            }
        });

        btnLogTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Email Twitter");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);


                if (iLoginCallBack != null)
                    iLoginCallBack.performTwitterLogin();

                Handler handler = new Handler(Looper.getMainLooper());

                HashMap<String, String> ui = new HashMap<>();
                ui.put("interaction_type", "action");
                ui.put("action", "Twitter");
                ui.put("ui_type", "fullscreen_L1");
                ui.put("feature_type", "login");
                ui.put("status", "NULL");

                new EventTracker().sendEngagementEvent(ui, "nudge");


                if (requireActivity() instanceof LoginNewActivity) {
                    ((LoginNewActivity) requireActivity()).screenLevel = 1;
                }

                handler.postDelayed(() -> {

                    EventTracker eventTracker = new EventTracker();
                    eventTracker.trackLoginView("fullscreen_L2");


                    if (getActivity() instanceof LoginNewActivity) {
                        ((LoginNewActivity) getActivity()).screenLevel = 2;
                    }


                }, 1000);

            }
        });

        // The email is passed as typed, possibly empty, with no format check.
        txtForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "Forgot Password");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);


                if (iLoginCallBack != null)
                    iLoginCallBack.showForgotPasswordFragment(edtLoginEmail.getText().toString());
            }
        });

        clickHereOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countryCode != null && countryCode.equals("IN")) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "M - Email Otp");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);

                } else {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement", "E - Email Otp");
                    map.put("Page", "Login page");
                    AppUtils.trackEngagement(getActivity(), map);

                }
                // Only the email format is checked here before the email and the possibly null
                // countryCode go to the host.
                if (AppUtils.isValidEmail(edtLoginEmail.getText().toString())) {
                    if (iLoginCallBack != null)
                        iLoginCallBack.performOtpEmailLogin(edtLoginEmail.getText().toString(), countryCode);
                } else {
                    showDisplayMessage(getResources().getString(R.string.invalid_email));
                }
            }
        });


        String mags;

        // Only the first app-config row supplies the magazine count. With no rows the count falls
        // back to "9000", which is inserted into the access_to format string below.
        ArrayList<AppConfigModel> appConfigs = evrorexDBHelper.getAppConfigs();

        if (appConfigs != null && appConfigs.size() > 0) {
            mags = appConfigs.get(0).getMags();

        } else {
            mags = "9000";
        }

        String get = getResources().getString(R.string.Get);
        String free = getResources().getString(R.string.free);
        String accessTo = getResources().getString(R.string.access_to);
        String accessToBoth = getResources().getString(R.string.access_to_both);
        String magazinesNewspapers = getResources().getString(R.string.magazines_newspapers);
        // The gold special trial flag swaps the 7-day wording for the 90-day wording in the
        // headlines built below.
        boolean isGoldSpecialTrialUser = UserPrefs.getInstance(getContext()).getBoolean("gold_special_trial_user", false);
        String otherMagazines = isGoldSpecialTrialUser ? getResources().getString(R.string.other_magazines_90) : getResources().getString(R.string.other_magazines);
        String forDays = isGoldSpecialTrialUser ? getResources().getString(R.string.for_90_days) : getResources().getString(R.string.for_7_days);
        String subscribeTo = getResources().getString(R.string.subscribe_to);
        String enjoyReading = getResources().getString(R.string.enjoy_reading);

        // Three HTML headlines are built: messageMG for the general free offer, and messageG and
        // messageMGDependent, which include magazineName. Each "<br></br>" pair becomes a line
        // break when Html.fromHtml parses it.
        final String messageMG = get + "<b> " + free + " </b>" + String.format(accessTo, mags) + "<br></br>" + magazinesNewspapers + "<br></br>" + forDays;
        final String messageG = subscribeTo + "<font color=#f9cb2d>" + magazineName + "</font>" + enjoyReading;
        final String messageMGDependent = get + "<b> " + free + " </b>" + String.format(accessToBoth, magazineName, mags) + "<br></br>" + otherMagazines;

        // magGold picks between the gold headline and the dependent one, but the
        // campaign-or-coupon test inside each branch takes precedence over both.
        if (magGold != null && magGold.equalsIgnoreCase("0")) {
            Spanned marquee;
            // FROM_HTML_MODE_LEGACY exists from API 24; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                marquee = Html.fromHtml(messageG, Html.FROM_HTML_MODE_LEGACY);
            } else {
                marquee = Html.fromHtml(messageG);
            }
            // Java precedence groups this as (campaign active AND no active gold access) OR
            // coupon. So with no campaign and a coupon present, false && x || true is true and the
            // campaign text is shown.
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()) && !evrorexDBHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    || CouponDateHelper.INSTANCE.hasDiscountCoupon(requireContext()))
                loginText.setText(getResources().getString(R.string.campaign_login_text));
            else
                loginText.setText(marquee);
        } else {
            Spanned marqueeDependent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                marqueeDependent = Html.fromHtml(messageMGDependent, Html.FROM_HTML_MODE_LEGACY);
            } else {
                marqueeDependent = Html.fromHtml(messageMGDependent);
            }
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()) && !evrorexDBHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    || CouponDateHelper.INSTANCE.hasDiscountCoupon(requireContext()))
                loginText.setText(getResources().getString(R.string.campaign_login_text));

            else if (!UserPrefs.getInstance(requireContext()).getStringPref("evrivo_libId").isBlank())
                loginText.setText(getResources().getString(R.string.srz_login_text));

            else
                loginText.setText(marqueeDependent);
        }

        // Every branch here sets loginText. The campaign-or-coupon text comes first, then the
        // evrivo text when the "evrivo_libId" preference is not blank, then the guest,
        // gold-offer or default free-access text. The same condition appears in several places and
        // all of them need to change together.
        if (AppUtils.isGuestPurchaseUser(getContext(), userDetails)) {
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()) && !evrorexDBHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    || CouponDateHelper.INSTANCE.hasDiscountCoupon(requireContext()))
                loginText.setText(getResources().getString(R.string.campaign_login_text));
            else if (!UserPrefs.getInstance(requireContext()).getStringPref("evrivo_libId").isBlank())
                loginText.setText(getResources().getString(R.string.srz_login_text));
            else
                loginText.setText(getResources().getString(R.string.guest_login_text));
        } else if (UserPrefs.getInstance(getActivity()).getBoolean("gold_offer_user", false)) {
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()) && !evrorexDBHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    || CouponDateHelper.INSTANCE.hasDiscountCoupon(requireContext()))
                loginText.setText(getResources().getString(R.string.campaign_login_text));
            else
                loginText.setText(getResources().getString(R.string.discover_magazines));
        } else {
            Spanned marquee;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                marquee = Html.fromHtml(messageMG, Html.FROM_HTML_MODE_LEGACY);
            } else {
                marquee = Html.fromHtml(messageMG);
            }
            if (CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()) && !evrorexDBHelper.hasActiveGoldAccess(userDetails.getUuID(), "1")
                    || CouponDateHelper.INSTANCE.hasDiscountCoupon(requireContext()))
                loginText.setText(getResources().getString(R.string.campaign_login_text));

            else if (!UserPrefs.getInstance(requireContext()).getStringPref("evrivo_libId").isBlank())
                loginText.setText(getResources().getString(R.string.srz_login_text));

            else
                loginText.setText(marquee);
        }

        // A non-blank parental_title extra in the host's intent overrides whatever headline was
        // chosen above.
        if (requireActivity().getIntent().getExtras() != null && requireActivity().getIntent().getExtras().getString("parental_title") != null &&
                !Objects.requireNonNull(Objects.requireNonNull(requireActivity().getIntent().getExtras()).getString("parental_title")).isBlank()) {
            loginText.setText(requireActivity().getIntent().getStringExtra("parental_title"));
        }

        // Builds the sign-up sentence with the two link labels appended at the current builder
        // length; LinkMovementMethod is what lets the ClickableSpans receive taps.
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(getActivity().getResources().getString(R.string.by_sign_up) + " ");
        addClickableText(builder, builder.length(), getActivity().getResources().getString(R.string.terms_and_conditions));
        builder.append(" and ");
        addClickableText(builder, builder.length(), getActivity().getResources().getString(R.string.privacy_policy));
        txtTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsPrivacy.setText(builder);

        // FOR AUTO EMAIL / PASSWORD BINDING
        pref = getActivity().getSharedPreferences("AutoEmail", Context.MODE_PRIVATE);
        editor = pref.edit();

        // With no remembered emails, or an empty string, no autocomplete adapter is attached.
        String storedEmails = pref.getString("email", null);

        if (storedEmails != null && !storedEmails.equalsIgnoreCase("")) {
            List<String> emailsList = Arrays.asList(storedEmails.split(","));
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, emailsList);
            // A threshold of 1 makes suggestions appear after the first typed character.
            edtLoginEmail.setThreshold(1);
            edtLoginEmail.setAdapter(adapter);
            edtLoginEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a suggestion fills the password field with the UserPrefs value
                    // stored under that email as key, or with empty text when there is none.
                    edtLoginPwd.setText(UserPrefs.getInstance(getActivity()).getStringOrEmpty(adapter.getItem(position)));
                }
            });
        }


        // Applied here so the first chooser follows the same currency and campaign rule as the
        // other sign-in handler.
        if (AppUtils.isIndianCurrency(getContext()) && !CampaignSkuUtils.INSTANCE.isCampaignActive(requireContext()))
            continueMob.setVisibility(View.VISIBLE);
        else
            continueMob.setVisibility(View.GONE);

        // A guest purchase user with a saved guest email starts directly on the email step, with
        // the email prefilled and the button in continue mode, skipping the chooser.
        if (AppUtils.isGuestPurchaseUser(getContext(), userDetails) && !UserPrefs.getInstance(getContext()).getStringWithDefault("guest_user_email", "").isEmpty()) {
            mobileLayout.setVisibility(View.GONE);
            otherSign.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            orLayout.setVisibility(View.GONE);
            login_social_layouts.setVisibility(View.GONE);
            continueEmail.setVisibility(View.GONE);
            continueMob.setVisibility(View.GONE);
            btnGoogleLogin.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            clickHereOtp.setVisibility(View.GONE);
            txtForgotPwd.setVisibility(View.GONE);
            btnLoginEmail.setText(getActivity().getResources().getString(R.string.continue_));
            edtMobileNumber.setText("");
            edtLoginEmail.setEnabled(true);
            edtLoginEmail.setText(UserPrefs.getInstance(getContext()).getStringWithDefault("guest_user_email", ""));
        }
    }


    /**
     * start must be the builder length before name is appended, so both spans cover exactly name.
     * With 14 characters already in the builder and a 20-character name, both spans cover 14 to
     * 34. EXCLUSIVE_EXCLUSIVE keeps text appended later, such as " and ", out of the span.
     */
    private void addClickableText(SpannableStringBuilder builder, int start, String name) {
        builder.append(name);
        builder.setSpan(new MyClickableSpan(name), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Called after a successful login. The profile is looked up by the email field's current text,
     * and the call is asynchronous, so the results reach UserPrefs later.
     */
    private void getCleverTapApi() {
        UserPrefs userPrefs = new UserPrefs(requireContext());
        Call<CleverTapResponse> call = ApiServiceFactory.clevertapService().getCleverTapProfile(edtLoginEmail.getText().toString());
        call.enqueue(new Callback<CleverTapResponse>() {
            @Override
            public void onResponse(Call<CleverTapResponse> call, Response<CleverTapResponse> response) {
                try {
                    // A null body makes getRecord throw before anything is written; the outer
                    // catch takes it, and no preference changes.
                    CleverTapResponse cleverTapResponse = response.body();
                    AppUtils.logMessage("Get CleverTap -> Res: " + cleverTapResponse);
                    userPrefs.putString("SET_IDENTITY", cleverTapResponse.getRecord().getIdentity());
                    try {
                        // The category set is cleared before parsing, so a failure inside this
                        // block leaves it empty rather than holding old values. The separate try
                        // lets the language block run even when this one fails.
                        userPrefs.putStringSet("Set_Category", Collections.emptySet());
                        List<String> selectedInterestList = new ArrayList<>();
                        Object selectedInterest = cleverTapResponse.getRecord().getProfileData().getSelectedinterests();
                        // The profile field may arrive as a list or as a comma-separated string;
                        // any other type leaves the list empty. The cast to List<String> is
                        // unchecked.
                        if (selectedInterest instanceof List) {
                            selectedInterestList = (List<String>) selectedInterest;
                        } else if (selectedInterest instanceof String) {
                            // Split parts are not trimmed, so "a, b" is stored as "a" and " b".
                            selectedInterestList = Arrays.asList(((String) selectedInterest).split(","));
                        }
                        AppUtils.logMessage("selectedInterestList -> " + selectedInterestList);

                        Set<String> selectedInterestsSet = new HashSet<>(selectedInterestList);
                        AppUtils.logMessage("selectedInterest -> " + selectedInterestList);
                        AppUtils.logMessage("selectedInterestsSet -> " + selectedInterestsSet);
                        userPrefs.putStringSet("Set_Category", selectedInterestsSet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Same reset-then-fill pattern as the categories, applied to both
                        // Set_Language and stories_lang.
                        userPrefs.putStringSet("Set_Language", Collections.emptySet());
                        userPrefs.putString("stories_lang", "");
                        ArrayList<String> selectedLanguageList = new ArrayList<>();

                        Object selectedLanguage = cleverTapResponse.getRecord().getProfileData().getMylanguages();

                        if (selectedLanguage instanceof List) {

                            // Copied into an ArrayList because removeIf below would throw on the
                            // fixed-size list that Arrays.asList returns.
                            selectedLanguageList = new ArrayList<>((List<String>) selectedLanguage);

                        } else if (selectedLanguage instanceof String) {
                            selectedLanguageList = new ArrayList<>(Arrays.asList(((String) selectedLanguage).split(",")));
                        }

                        // Keeps only entries equal to "en" after trimming, in any case. For
                        // example, "en, hi" splits into "en" and " hi", only "en" survives, and
                        // stories_lang becomes "en". A null entry would throw and be caught below.
                        selectedLanguageList.removeIf(l -> !isEnglish(l));
                        String filteredLanguage = String.join(",", selectedLanguageList);

                        Set<String> languagesSet = new HashSet<>(selectedLanguageList);

                        AppUtils.logMessage("selectedLanguage -> " + selectedLanguage);
                        AppUtils.logMessage("languagesSet -> " + languagesSet);
                        AppUtils.logMessage("StoriesLang -> " + filteredLanguage);

                        userPrefs.putStringSet("Set_Language", languagesSet);
                        userPrefs.putString("stories_lang", filteredLanguage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CleverTapResponse> call, Throwable t) {
                // Network failures are only logged, and the stored preferences keep their old
                // values.
                AppUtils.logMessage("Get CleverTap -> Err: " + t);
            }
        });
    }

    /**
     * True for "en" in any case and with surrounding spaces; a null argument throws
     * NullPointerException.
     */
    public static boolean isEnglish(String languageCode) {
        return languageCode.trim().equalsIgnoreCase("en");
    }

    /**
     * Requests a phone-number hint intent and launches it through hintResult, which onAttach must
     * already have registered. A failure is only logged, and the field stays empty.
     */
    final void getHintPhoneNumber() {
        GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();

        Identity.getSignInClient(getActivity()).getPhoneNumberHintIntent(request).addOnSuccessListener(result -> {
            try {
                IntentSender intent = result.getIntentSender();
                IntentSenderRequest request1 = new IntentSenderRequest.Builder(intent).build();
                hintResult.launch(request1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).addOnFailureListener(e -> {
            Log.i("Failure occurred", "Failure getting phone number");
        });
    }

    /**
     * Only forwards to the superclass; the phone hint result arrives through hintResult instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Second email step. The email and password are encoded with StringUtils.encode before going
     * into LoginDetailsNew; type "5" and dev "android" are fixed values sent with this login.
     */
    private void performEmailLogin() {
        UserPrefs userPrefs = new UserPrefs(requireContext());

        hideKeyboard();
        if (isValidLoginFields()) {
            LoginDetailsNew loginDetails = new LoginDetailsNew();
            if (AppUtils.isValidEmail(edtLoginEmail.getText().toString())) {
                loginDetails.setEmail(StringUtils.encode(edtLoginEmail.getText().toString()));
                loginDetails.setPassword(StringUtils.encode(edtLoginPwd.getText().toString()));
                loginDetails.setCountry_code(userDetails.getCountry_Code());
                loginDetails.setType("5");
                loginDetails.setDev("android");

                if (AppUtils.hasActiveTransport(getActivity())) {
                    String storedEmails = pref.getString("email", null);
                    if (storedEmails != null && !storedEmails.equalsIgnoreCase("")) {
                        if (!Arrays.asList(storedEmails.split(",")).contains(edtLoginEmail.getText().toString().trim()))
                            storedEmails = storedEmails + "," + edtLoginEmail.getText().toString().trim();
                    } else {
                        storedEmails = edtLoginEmail.getText().toString().trim();
                    }
                    editor.putString("email", storedEmails);
                    editor.commit();
                    signInAccountWithPassword(loginDetails);
                } else
                    showDisplayMessage(getResources().getString(R.string.no_internet));
            } else {
                showDisplayMessage(getResources().getString(R.string.invalid_email));
            }
        }
    }


    private void sendOTP() {
        hideKeyboard();
        if (iLoginCallBack != null) {
            // The number is trimmed here, but isValidMobile saw the untrimmed text.
            iLoginCallBack.sendFirebaseOTP(edtMobileNumber.getText().toString().trim(), true);
        }
    }

    /**
     * Rejects input made only of ASCII letters and accepts lengths 7 to 13. For example,
     * "abcdefgh" fails the pattern, "98765" is too short, and "+919876543210" has 13 characters
     * and passes, while one more digit would fail.
     */
    private boolean isValidMobile(String phone) {
        return !Pattern.matches("[a-zA-Z]+", phone) && phone.length() > 6 && phone.length() <= 13;
    }

    /**
     * Required by LoginTask.ILoginTask; this fragment does nothing with email-link access.
     */
    @Override
    public void onUserAccessWithEmailLink(String emailLink, String type) {

    }


    /**
     * Uses the fragment root's window token; getActivity() must be non-null, so call this only
     * while attached.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * The host must implement ILoginCallBack, or the cast throws ClassCastException. The hint
     * callback removes "+91" wherever it occurs, so "+919876543210" becomes "9876543210". A
     * cancelled picker makes getPhoneNumberFromIntent throw, which is caught and leaves the field
     * as it was.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        iLoginCallBack = (ILoginCallBack) context;
        hintResult = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            try {
                if (result != null) {
                    String phNumber = Identity.getSignInClient(getActivity()).getPhoneNumberFromIntent(result.getData());
                    phNumber = phNumber.replace("+91", "");
                    edtMobileNumber.setText(phNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * True only when Play services report SUCCESS; every other status, including one that needs an
     * update, gives false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Clearing the callback turns each call guarded by a null check into a no-op, so LoginTask
     * results that arrive after detach are dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginCallBack != null)
            iLoginCallBack = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Required by ILoginTask; passwordless access is not handled here.
     */
    @Override
    public void onUserAccessWithoutPassLogin(String email) {

    }


    /**
     * getCleverTapApi starts only while a host is attached. It reads the email field at call time,
     * before the host reacts to the success.
     */
    @Override
    public void onLoginTaskSuccess(boolean hasUserAccess) {
        if (iLoginCallBack != null) {
            getCleverTapApi();
            iLoginCallBack.onLoginSuccess(hasUserAccess);
        }
    }

    @Override
    public void onLoginTaskFailed(String errorMsg) {
        // Failure text from LoginTask is shown through the host unchanged.
        if (iLoginCallBack != null)
            iLoginCallBack.showErrorMessage(errorMsg);
    }


    /**
     * Offline, this does nothing; performEmailLogin checks the network first and shows the
     * message. This fragment is passed as the listener, so results come back through
     * onLoginTaskSuccess, onLoginTaskFailed or showEmailPreferences.
     */
    private void signInAccountWithPassword(LoginDetailsNew loginDetails) {
        if (AppUtils.hasActiveTransport(getActivity())) {
            if (iLoginCallBack != null)
                iLoginCallBack.displayProgress();

            // A new task is created for each attempt and receives this fragment, the activity,
            // database, user record, login data and CleverTap id together.
            LoginTask loginTaskNew = new LoginTask("LoginTask");
            loginTaskNew.setLoginParams(LoginFragmentNew.this, getActivity(), evrorexDBHelper, userDetails, loginDetails, cleverTapId);
            loginTaskNew.execute();

        }
    }

    /**
     * Shows a message and returns false at the first problem. A password is required only while
     * passwordLayout is visible, so the same check serves both email steps.
     */
    private boolean isValidLoginFields() {

        if (edtLoginEmail.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        }
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            if (edtLoginPwd.getText().toString().isEmpty()) {
                showDisplayMessage(getResources().getString(R.string.password_cannotbe_empty));
                return false;
            }
        }
        return true;
    }

    private void showDisplayMessage(String message) {
        if (iLoginCallBack != null)
            iLoginCallBack.showErrorMessage(message);
    }


    @Override
    public void showEmailPreferences(LoginDetailsNew loginDetails, UserNew userNew) {
        // Forwarded unchanged to the host.
        if (iLoginCallBack != null)
            iLoginCallBack.showEmailPreferencesOthrCntry(loginDetails, userNew);
    }


    /**
     * Public entry to the password step: reveals and clears the password field, shows the OTP and
     * forgot-password links, relabels the button, and disables the email field so the checked
     * address cannot change before login.
     */
    public void showPasswordField() {
        passwordLayout.setVisibility(View.VISIBLE);

        edtLoginPwd.setText("");
        edtLoginPwd.requestFocus();

        // show the keyboard shortly after the password field gets focus
        if (edtLoginPwd.isAttachedToWindow()) {
            // The keyboard request is delayed by 200 ms so it runs after the focus change has
            // taken effect, and it is skipped when the field is not attached to a window.
            new Handler().postDelayed(() -> {
                InputMethodManager keyboard = (InputMethodManager)
                        edtLoginPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null)
                    keyboard.showSoftInput(edtLoginPwd, InputMethodManager.SHOW_IMPLICIT);
            }, 200);
        }

        clickHereOtp.setVisibility(View.VISIBLE);

        txtForgotPwd.setVisibility(View.VISIBLE);
        btnLoginEmail.setText(getActivity().getResources().getString(R.string.new_signin));
        edtLoginEmail.setEnabled(false);

    }


    /**
     * Required by ILoginTask; nothing is done here.
     */
    @Override
    public void showEmailPopupForFB() {

    }


    /**
     * Link span for the terms sentence. The target page is chosen by comparing the span's text
     * with the privacy_policy string, and any other text opens the terms page.
     */
    private class MyClickableSpan extends ClickableSpan {

        String text;

        public MyClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(@NonNull View textView) {
            // Matching is on the displayed label, ignoring case, so the label given to
            // addClickableText and this comparison must come from the same resource.
            if (text.equalsIgnoreCase(getActivity().getResources().getString(R.string.privacy_policy))) {
                String pp = UrlConfig.INSTANCE.getPrivacyPolicyUrl();
                Intent i = new Intent(getActivity(), WebPageActivity.class).putExtra("url", pp);
                startActivity(i);
            } else {
                String tnc = UrlConfig.INSTANCE.getTermsUrl();
                Intent i = new Intent(getActivity(), WebPageActivity.class).putExtra("url", tnc);
                startActivity(i);
            }
        }

        /**
         * super is not called, so the paint's link color is not applied; the color comes from the
         * ForegroundColorSpan added in addClickableText.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // the underline shown below the clickable text
            ds.setUnderlineText(true);
        }
    }

}
