/*
 * Runs an email sign-in dialog. The user types an email, and a background check sends a known
 * account to a password screen and a new one to a registration screen; the password screen can
 * switch to a one-time-code flow. Each flow ends in LoginTask2, which picks a Retrofit call from
 * the type code on a LoginDetailsNew. On success, onLoginSuccess writes the user row to
 * MagazineDatabase, resets guest preferences and reports to the host activity through
 * LoginStateListener. Screens are sibling layouts in one root view, shown and hidden in turn, with
 * showLoading and hideLoading fading an overlay over them while requests run.
 */
package com.talvarex.evrorex.loginnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.loginnew.model.Answer;
import com.talvarex.evrorex.loginnew.model.EmailExists;
import com.talvarex.evrorex.loginnew.model.EmailPreferenceAnswer;
import com.talvarex.evrorex.loginnew.model.EmailPreferences;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.NewlogModel;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import androidx.core.content.ContextCompat;
import app.crypto.StringUtils;
import app.database.MagazineDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog fragment holding every sign-in screen. It also receives answer updates from
 * EmailPreferenceAdapter through updateEmailPreferences. The host activity must implement
 * LoginStateListener, because onCreateView casts it without a check.
 */
public class LoginDialogFragment extends DialogFragment implements EmailPreferenceAdapter.EmailPreferenceListener {
    /**
     * Opened in onCreateView before init reads the stored user details from it; onLoginSuccess
     * later uses it to save the signed-in user.
     */
    private MagazineDatabase dbHelper;
    /**
     * Context captured in onAttach. The background tasks use it for package info, the device id
     * and preferences instead of calling getActivity() while running.
     */
    private Context AppContext;
    private EditText emailOtpInput;
    private EditText otpInput;
    private AppCompatButton loginNextButton;
    private AppCompatButton verifyNextButton;
    private TextView resendOtpText;
    private LinearLayout loginLayout;
    private LinearLayout emailLoginLayout;
    private LinearLayout verifyLayout;
    /**
     * Value of the screen_type resource. "1" selects the mobile layout and the widest dialog, "2"
     * a medium width, and any other value half the screen width.
     */
    private String screenType;
    private View rootView;
    private Button closeEmailDialogButton;
    private Button closeOtpDialogButton;

    private AutoCompleteTextView emailInput;
    private Button closeEmailButton;
    private LinearLayout emailLayout;
    private Button continueButton;
    private LinearLayout registerLayout;
    private Button closeRegisterButton;
    private EditText registerEmailInput;
    private EditText registerPasswordInput;
    private EditText registerNameInput;
    private Button registerButton;
    private Spinner countrySpinner;
    private Spinner genderSpinner;
    private ArrayAdapter countryAdapter;
    String emailDraft = "";
    String passwordDraft = "";
    String nameDraft = "";
    String countryDraft = "";
    /**
     * Host activity, cast in onCreateView and cleared in onDetach, so a success arriving after
     * detach skips the notification.
     */
    private LoginStateListener loginStateListener;
    private LinearLayout passwordLayout;
    private Button closePasswordButton;
    private EditText loginEmailInput;
    private EditText loginPasswordInput;
    private Button loginWithPasswordButton;
    private TextView loginWithOtpText;
    private ImageView showPasswordIcon;
    private LinearLayout emailPreferencesLayout;
    private RecyclerView emailPreferencesRecycler;
    private Button continueEmailPreferenceButton;
    private TextView privacyPolicyText;
    private LoadingDialog loadingView;
    /**
     * Preferences file holding earlier emails as one comma-joined string under the key "email".
     * onCreateView reads it for autocomplete and continueEmail appends to it.
     */
    private SharedPreferences autoEmailPrefs;
    private SharedPreferences.Editor autoEmailEditor;
    private ProgressBar countryProgressBar;
    private LinearLayout countryProgressLayout;
    private FrameLayout otpAnimateLayout;

    /**
     * Filled by getCleverTapId in onCreateView. It stays null if the lookup throws, and is then
     * sent as null with every request that includes it.
     */
    private String cleverTapId;
    /**
     * Details and server reply kept by showEmailPreferences, so the asynchronous preference
     * submission can finish the sign-in with them later.
     */
    private LoginDetailsNew loginDetailsNew;
    private UserNew userNew;
    /**
     * True while the password is masked. The constructor starts it at true, so the first tap on
     * the eye icon reveals the text.
     */
    private Boolean passwordVisible;
    /**
     * Page opened in WebPageActivity when the privacy policy text is tapped.
     */
    private final String privacyPolicyUrl = "https://www.newsstand-reader.example/privacy-policy";
    private String pendingValue = "";

    /**
     * Runs one account request off the main thread and handles its reply on the main thread. The
     * request is chosen from details.getType(), because the same task serves code verification
     * ("0"), registration ("4") and password sign-in ("5"). The type must therefore be set before
     * execute.
     */
    private class LoginTask2 extends CoroutineAsyncTask<LoginDetailsNew, String, UserNew> {
        /**
         * Kept from doInBackground so onPostExecute can read the type and attach the decoded user
         * id.
         */
        LoginDetailsNew details;

        public LoginTask2(String name) {
            super(name);
        }

        /**
         * Fades in the loading overlay before the request starts.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Collects the app version, device id, push registration id, language, referral values and
         * stored referral key. It then runs the call for the requested type synchronously and
         * returns the reply body. Any exception is caught and becomes a null result, which
         * onPostExecute reports as a connection problem.
         */
        @Override
        public UserNew doInBackground(LoginDetailsNew... params) {
            Call<UserNew> call = null;
            details = params[0];

            // Campaign type is sent empty for every request type built here.
            String camType = "";
            ApiServices apiService =
                    ApiServiceFactory.servicesHost();
            try {
                // getActivity() is read from the background thread here, unlike the other tasks,
                // which use AppContext.
                String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                String isNewUserUId = "";
                String regId = UserPrefs.getInstance(getActivity()).getStringWithDefault("reg_id", "0");
                String language = Locale.getDefault().getLanguage();
                // The locale language falls back to "en" when empty, so the server always receives
                // a language code.
                if (language == null || language.equalsIgnoreCase("")) {
                    language = "en";
                }
                String device_name = Build.MANUFACTURER + " " + Build.MODEL;
                // While the device is still flagged as a new guest user, that user's stored uid is
                // encoded and sent so the server receives it along with the sign-in; otherwise an
                // empty string is encoded.
                if (UserPrefs.getInstance(getContext()).getStringPref("isNewUser").equals("1")) {
                    isNewUserUId = UserPrefs.getInstance(getContext()).getStringPref("uid");
                }
                SharedPreferences referral = AppContext.getSharedPreferences("referral", Context.MODE_PRIVATE);
                String referrer = "";
                String referrerApi = "";
                if (referral != null) {
                    referrer = referral.getString("referrer", "");
                    referrerApi = referral.getString("referrer_api", "");
                }
                // The Google id and the refer_earn key "usr_ref" default to empty strings when
                // absent.
                String googleId = UserPrefs.getInstance(AppContext).getStringWithDefault("googleId", "");
                SharedPreferences refer = AppContext.getSharedPreferences("refer_earn", Context.MODE_PRIVATE);
                String privateKey = refer.getString("usr_ref", "");

                // Only types "0", "4" and "5" build a request. With any other type, call stays
                // null, the execute line throws, and the catch turns that into null.
                if (details.getType().equalsIgnoreCase("0")) {

                    // Code verification. The email in details was already passed through
                    // StringUtils.encode by the verify button handler and is only trimmed here.
                    call = apiService.getUserVerify(details.getEmail().trim(), details.getOtp(), details.getCountry_code(), version, camType, details.getDev(), details.getType(),
                            StringUtils.encode(isNewUserUId), deviceId, regId, cleverTapId,
                            referrer, "0", device_name, language, privateKey, referrerApi);

                } else if (details.getType().equalsIgnoreCase("4")) {

                    // Registration also sends the Google id; the other two request types do not.
                    call = apiService.createAccount(version, camType, details.getCountry_code(), details.getDev(), details.getEmail(),
                            details.getName(), details.getPassword(), regId, details.getType(), deviceId,
                            StringUtils.encode(isNewUserUId),
                            cleverTapId, referrer, "0", device_name, language, privateKey, referrerApi, googleId);

                    // With the test-key flag set, the dev-endpoint call replaces the one built
                    // above. Retrofit calls do nothing until executed, so only the replacement is
                    // sent.
                    if (AnalyticsConfig.useTestKey) {
                        call = apiService.createAccountDev(version, camType, details.getCountry_code(), details.getDev(), details.getEmail(),
                                details.getName(), details.getPassword(), regId, details.getType(), deviceId,
                                StringUtils.encode(isNewUserUId),
                                cleverTapId, referrer, "0", device_name, language, privateKey, referrerApi, googleId);
                    }

                } else if (details.getType().equalsIgnoreCase("5")) {
                    // Password sign-in uses the encoded email and password set by
                    // loginWithPassword, with platform "android" in dev.
                    call = apiService.signInWithPassword(details.getEmail(), details.getPassword(), details.getType(), deviceId, regId,
                            details.getDev(), details.getCountry_code(), version, camType, StringUtils.encode(isNewUserUId),
                            cleverTapId, referrer, "0", device_name, language, privateKey, referrerApi);
                    // Same test-key swap as for registration.
                    if (AnalyticsConfig.useTestKey) {
                        call = apiService.signInWithPasswordDev(details.getEmail(), details.getPassword(), details.getType(), deviceId, regId,
                                details.getDev(), details.getCountry_code(), version, camType, StringUtils.encode(isNewUserUId),
                                cleverTapId, referrer, "0", device_name, language, privateKey, referrerApi);
                    }
                }

                // A blocking execute is acceptable because doInBackground runs off the main
                // thread. A null body, as Retrofit gives for an error status, becomes a null
                // result.
                UserNew userChecker = call.execute().body();
                return userChecker;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Success needs status "1" and a user id. On success, the credentials typed into the
         * password screen are saved and the raw id is kept for the preference submission. The
         * decoded id is then checked against reserved values before the sign-in completes. Every
         * failure is reported to analytics and shown in the error dialog.
         */
        @Override
        public void onPostExecute(UserNew userChecker) {
            super.onPostExecute(userChecker);
            // Skips all UI work if the fragment lost its activity or the activity began finishing
            // while the request ran.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (userChecker != null && userChecker.getStatus().equalsIgnoreCase("1") && userChecker.getUserId() != null) {
                    // Saves the password-screen fields even after registration or code
                    // verification; in those cases the fields hold whatever was last typed there.
                    UserPrefs.getInstance(getActivity()).saveCredentials(loginEmailInput.getText().toString().trim(), loginPasswordInput.getText().toString().trim());

                    // userIdString keeps the id exactly as returned, for the "uid" field of
                    // submitEmailPreferences. userId holds the decoded form used for checks and
                    // storage.
                    userIdString = userChecker.getUserId();
                    userId = StringUtils.decode(userChecker.getUserId(), "");
                    details.setUserId(userId);
                    // Decoded ids "-1", "-2", "0" and "-3", or an account flagged as publisher,
                    // are rejected with the invalid-user message and nothing is saved.
                    if (userId.equals("-1") || userId.equals("-2") || userId.equals("0") || userId.equals("-3") || userChecker.getIs_publisher().equalsIgnoreCase("1")) {
                        showError(getResources().getString(R.string.invalid_userid));
                        hideLoading();

                    } else {
                        // A new registration whose reply carries consent flag "1" goes to the
                        // email-preferences screen first, and submitEmailPreferences calls
                        // onLoginSuccess afterwards. Every other success completes at once.
                        if (details.getType().equalsIgnoreCase("4") && userChecker.getIsConsert() != null && userChecker.getIsConsert().equalsIgnoreCase("1")) {
                            showEmailPreferences(details, userChecker);
                            hideLoading();

                        } else {
                            onLoginSuccess(details, userChecker);
                        }
                    }

                } else {
                    // A failed code check clears the typed code so the user enters it again.
                    if (details.getType().equalsIgnoreCase("0")) {
                        otpInput.setText(null);
                    }

                    // Maps the type code to the analytics label: "0" is OTP, "4" is Registration,
                    // "5" or "6" is LoginWithPassword.
                    if (details.getType().equalsIgnoreCase("0")) {
                        loginType = "OTP";
                    } else if (details.getType().equalsIgnoreCase("4")) {
                        loginType = "Registration";
                    } else if (details.getType().equalsIgnoreCase("5") || details.getType().equalsIgnoreCase("6")) {
                        loginType = "LoginWithPassword";
                    }

                    // Registration failures go to the registration tracker and other failures to
                    // the login tracker. The server reason is sent when present, otherwise a fixed
                    // connection message.
                    if (details.getType().equalsIgnoreCase("4")) {
                        HashMap<String, String> attributes = new HashMap<>();
                        attributes.put("OS", "Android");
                        attributes.put("Action", "Failure");
                        attributes.put("Type", "Registration");
                        if (userChecker != null && userChecker.getReason() != null && !userChecker.getReason().equalsIgnoreCase("")) {
                            attributes.put("Error", userChecker.getReason());
                        } else {
                            attributes.put("Error", "Please Check Your Internet Connection");
                        }

                        // Empty user id and email are passed because no account exists on failure.
                        AppUtils.trackRegistration(getActivity(), attributes, "", "");

                    } else {
                        HashMap<String, String> attributes = new HashMap<>();
                        attributes.put("OS", "Android");
                        attributes.put("Action", "Failure");
                        attributes.put("Type", loginType);
                        if (userChecker != null && userChecker.getReason() != null && !userChecker.getReason().equalsIgnoreCase("")) {
                            attributes.put("Error", userChecker.getReason());
                        } else {
                            attributes.put("Error", "Please Check Your Internet Connection");
                        }
                        AppUtils.trackLogin(getActivity(), attributes, "", "");
                    }
                    hideLoading();

                    // The user sees the server's reason when there is one, else the generic
                    // no-internet text, which also covers a null reply.
                    if (userChecker != null && userChecker.getReason() != null && !userChecker.getReason().equalsIgnoreCase("")) {

                        showError(userChecker.getReason());
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }
                }
            }
        }
    }



    /**
     * Analytics label set from the type code on both the success and failure paths.
     */
    private String loginType;

    /**
     * User id exactly as returned by the server, before decoding.
     */
    private String userIdString = "";

    /**
     * Stores fetched by storeTask; its doInBackground clears and refills the list on each run.
     */
    private ArrayList storesList = new ArrayList();
    /**
     * Country code for registration. It is taken from the stored user details in init, then
     * replaced by whichever store is selected in the country spinner.
     */
    private String countryCode = "";
    private UserDetails userDetails;
    /**
     * Request details for the code flow. They are created when a code is requested and filled in
     * by the verify button, so a code must be requested before verifying.
     */
    private LoginDetailsNew loginDetails;
    private String userId;
    private String initialFlag = "";
    private TextView otpSentTitle;
    /**
     * Answers last reported by EmailPreferenceAdapter. Each report replaces them, and the
     * preference continue button reads them.
     */
    private List preferenceAnswers = new ArrayList();
    /**
     * Screen the dialog was opened from; init hides the email login layout for four of these
     * values.
     */
    private String sourceScreen = "";
    String facebookId = "";

    /**
     * The password starts masked, which matches passwordVisible being true.
     */
    public LoginDialogFragment() {
        passwordVisible = Boolean.TRUE;
    }

    /**
     * Keeps the context for background tasks, which should not depend on getActivity() while they
     * run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppContext = context;
    }

    /**
     * Dropping the listener here stops onLoginSuccess from calling into a detached activity.
     */
    @Override
    public void onDetach() {
        loginStateListener = null;
        super.onDetach();
    }


    /**
     * Inflates the layout chosen by screen_type, binds the views of every screen, opens the
     * database and wires keyboard actions. init runs last because it reads the database and needs
     * every view bound.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added to the window, so this
        // comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        screenType = getResources().getString(R.string.screen_type);

        if (screenType.equalsIgnoreCase("1")) {
            rootView = inflater.inflate(R.layout.login_otp_mobile, container);
        } else {
            rootView = inflater.inflate(R.layout.login_otp, container);
        }


        // Throws ClassCastException if the host activity does not implement LoginStateListener.
        loginStateListener = (LoginStateListener) getActivity();
        this.getDialog().setCanceledOnTouchOutside(false);

        dbHelper = new MagazineDatabase(getActivity());
        // Opens the database only when it is not open already, because init reads the user details
        // right away.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        getCleverTapId();
        loadingView = new LoadingDialog(getActivity());
        emailOtpInput = (EditText) rootView.findViewById(R.id.Enter_mail);
        otpInput = (EditText) rootView.findViewById(R.id.edt_otp);
        loginNextButton = (AppCompatButton) rootView.findViewById(R.id.login_Nextbtn);
        verifyNextButton = (AppCompatButton) rootView.findViewById(R.id.verify_Nextbtn);
        resendOtpText = (TextView) rootView.findViewById(R.id.btn_resend_otp);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.Layout_login);
        emailLoginLayout = (LinearLayout) rootView.findViewById(R.id.email_login_layout);
        verifyLayout = (LinearLayout) rootView.findViewById(R.id.Layout_verify);
        closeEmailDialogButton = (Button) rootView.findViewById(R.id.btn_close_login_dialog_email);
        closeOtpDialogButton = (Button) rootView.findViewById(R.id.btn_close_login_dialog_otp);
        otpSentTitle = rootView.findViewById(R.id.otp_sent_title);
        showPasswordIcon = rootView.findViewById(R.id.showpassword);

        emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.edt_login_email1);
        // Focuses the email field and asks for the soft keyboard. The posted runnable makes the
        // same request again once the view has been laid out.
        if (emailInput.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        emailInput.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().setSoftInputMode(
                        LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            }
        });
        closeEmailButton = (Button) rootView.findViewById(R.id.btn_close_email);
        emailLayout = (LinearLayout) rootView.findViewById(R.id.layout_email);
        emailLayout.setVisibility(View.VISIBLE);
        continueButton = (Button) rootView.findViewById(R.id.btn_login_continue);

        registerLayout = (LinearLayout) rootView.findViewById(R.id.layout_register);
        closeRegisterButton = (Button) rootView.findViewById(R.id.btn_close_register);
        registerEmailInput = (EditText) rootView.findViewById(R.id.edt_register_email);
        registerPasswordInput = (EditText) rootView.findViewById(R.id.edt_register_password);
        registerNameInput = (EditText) rootView.findViewById(R.id.edt_register_name);
        registerButton = (Button) rootView.findViewById(R.id.btn_register_account);
        countrySpinner = (Spinner) rootView.findViewById(R.id.spinner_register_country);
        genderSpinner = (Spinner) rootView.findViewById(R.id.spinner_register_gender);
        // The country spinner stays hidden until storeTask fills it; the progress layout shows in
        // its place.
        countrySpinner.setVisibility(View.GONE);

        countryProgressBar = rootView.findViewById(R.id.country_progress_bar);
        countryProgressLayout = rootView.findViewById(R.id.country_progress_layout);
        otpAnimateLayout = rootView.findViewById(R.id.otp_animate_layout);

        // Tints the indeterminate progress drawable with the app colour.
        countryProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.magazineColor), PorterDuff.Mode.SRC_IN);

        passwordLayout = rootView.findViewById(R.id.layout_password);
        closePasswordButton = rootView.findViewById(R.id.btn_close_password);
        loginEmailInput = rootView.findViewById(R.id.edt_password_login_email);
        loginPasswordInput = rootView.findViewById(R.id.edt_password_login_password);
        loginWithPasswordButton = rootView.findViewById(R.id.btn_login_with_password);
        loginWithOtpText = rootView.findViewById(R.id.txt_login_with_otp);
        emailPreferencesLayout = rootView.findViewById(R.id.layout_email_preferences);
        emailPreferencesRecycler = rootView.findViewById(R.id.recyclerview_email_preferences);
        continueEmailPreferenceButton = rootView.findViewById(R.id.btn_continue_email_preference);
        privacyPolicyText = rootView.findViewById(R.id.txt_open_privacy_policy);

        // The editor is kept so continueEmail can write the updated email list.
        autoEmailPrefs = getActivity().getSharedPreferences("AutoEmail", Context.MODE_PRIVATE);
        autoEmailEditor = autoEmailPrefs.edit();
        String emailString = autoEmailPrefs.getString("email", null);
        if (emailString != null && !emailString.equalsIgnoreCase("")) {
            List<String> emailList = Arrays.asList(emailString.split(","));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (getActivity(), android.R.layout.select_dialog_item, emailList);
            emailInput.setThreshold(1);
            emailInput.setAdapter(adapter);
        }

        // The keyboard's Go action on each of these fields runs the same handler as the screen's
        // button. Returning true consumes the action; false leaves other actions to the default
        // handling.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    continueEmail();
                    return true;
                }
                return false;
            }
        });

        loginPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loginWithPassword();
                    return true;
                }
                return false;
            }
        });

        registerPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    registerAccount();
                    return true;
                }
                return false;
            }
        });


        // init must follow the lookups above because it attaches listeners to those views and
        // reads the open database.
        init();
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // No additional view setup is needed at the moment.
    }

    /**
     * Returns the login layout to full opacity over the short duration. It also fades the overlay
     * out over the long duration and sets it to GONE when that fade ends. It does nothing once the
     * fragment is detached or the activity is finishing.
     */
    private void hideLoading() {
        if (isAdded() && !getActivity().isFinishing()) {

            emailLoginLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            otpAnimateLayout.animate()
                    .alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            otpAnimateLayout.setVisibility(View.GONE);


                        }
                    });
        }


    }


    /**
     * Dims the login layout to 30% opacity and fades the overlay in; the overlay is set VISIBLE
     * only when its fade ends. Like hideLoading, it does nothing when the fragment is not added or
     * the activity is finishing.
     */
    private void showLoading() {
        if (isAdded() && !getActivity().isFinishing()) {
            emailLoginLayout.animate()
                    .alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);


            otpAnimateLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            otpAnimateLayout.setVisibility(View.VISIBLE);


                        }
                    });

        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Reads the stored user details, sets the starting country code and attaches every button
     * handler. It needs dbHelper open and all views bound, so onCreateView calls it last.
     */
    public void init() {

        userDetails = dbHelper.getUserDetails();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                continueEmail();

            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                registerAccount();
            }
        });

        initialFlag = "1";

        // Registration uses this code unless the user selects a different store in the spinner.
        countryCode = userDetails.getCountry_Code();

        // Removes the left padding from both spinners, copying the other three sides from the
        // gender spinner.
        genderSpinner.setPadding(0, genderSpinner.getPaddingTop(), genderSpinner.getPaddingRight(), genderSpinner.getPaddingBottom());
        countrySpinner.setPadding(0, genderSpinner.getPaddingTop(), genderSpinner.getPaddingRight(), genderSpinner.getPaddingBottom());

        loginWithPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPassword();
            }
        });

        // Switches from password to code sign-in. It copies the email into the code screen's
        // field, validates it there and requests a code.
        loginWithOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailOtpInput.setText(loginEmailInput.getText().toString());
                if (isValidEmail(emailOtpInput.getText().toString())) {

                    // A fresh LoginDetailsNew is needed here because the verify handler fills it
                    // in and sends it.
                    loginDetails = new LoginDetailsNew();
                    loginDetails.setIs_fb("0");
                    loginDetails.setFb_id(facebookId);
                    if (AppUtils.isNetworkAvailable(AppContext)) {
                        sendOTP();
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }


                } else {

                    showError(getResources().getString(R.string.invalid_email));
                }
            }
        });


        // Requests a code for the email typed on the code screen, after the same email-format and
        // network checks.
        loginNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                if (isValidEmail(emailOtpInput.getText().toString())) {

                    loginDetails = new LoginDetailsNew();
                    loginDetails.setIs_fb("0");
                    loginDetails.setFb_id(facebookId);
                    if (AppUtils.isNetworkAvailable(AppContext)) {
                        sendOTP();
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }


                } else {

                    showError(getResources().getString(R.string.invalid_email));
                }


            }
        });
        // Requires a non-empty email and code and a valid email. It then fills loginDetails with
        // type "0", the code, the encoded trimmed email, build and locale data and the stored
        // country code. loginDetails must already exist from an earlier code request.
        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (validateOTPFields()) {
                    if (isValidEmail(emailOtpInput.getText().toString())) {


                        loginDetails.setType("0");
                        loginDetails.setOtp(otpInput.getText().toString());
                        loginDetails.setEmail(StringUtils.encode(emailOtpInput.getText().toString().trim()));
                        loginDetails.setDevice_name(Build.DEVICE);
                        loginDetails.setDevice_model(Build.MODEL);
                        loginDetails.setManufacturer(Build.MANUFACTURER);
                        loginDetails.setDevice_hardware(Build.HARDWARE);
                        loginDetails.setFingerprint(Build.FINGERPRINT);
                        loginDetails.setImei("");
                        loginDetails.setOs_version(Build.VERSION.RELEASE);
                        // Sends the display name of the current locale's language, not its code.
                        loginDetails.setLanguage(getResources().getConfiguration().locale.getDisplayLanguage());
                        loginDetails.setDevice_id(Build.ID);
                        loginDetails.setDevice_type(Build.TYPE);
                        loginDetails.setCountry_code(userDetails.getCountry_Code());
                        verifyOtp(loginDetails);

                    } else {

                        showError(getResources().getString(R.string.invalid_email));
                    }

                }
            }
        });
        // Resend returns to the code screen's email entry instead of sending directly; pressing
        // next there requests a new code.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                otpInput.setText(null);
                loginLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);


            }
        });

        // Every close button dismisses the whole dialog, whichever screen is showing.
        closeEmailDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeOtpDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created once per init call and captured by the handler below, so entries from earlier
        // presses stay in the map. submitEmailPreferences also adds its request fields to this
        // same map.
        final HashMap answers = new HashMap();
        // Copies each answer into the map by question id. Every answer needs an id and a non-empty
        // value; the first gap shows the fill-in message and stops the loop. An empty list shows
        // the same message. For example, answers (1,"yes") then (2,"") put id 1, fail on id 2 and
        // submit nothing.
        continueEmailPreferenceButton.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 boolean flag = false;
                                                                 if (preferenceAnswers.size() > 0) {
                                                                     for (int i = 0; i < preferenceAnswers.size(); i++) {
                                                                         EmailPreferenceAnswer emailPreferenceAnswer = (EmailPreferenceAnswer) preferenceAnswers.get(i);
                                                                         if (emailPreferenceAnswer.getId() != null && emailPreferenceAnswer.getAnswer() != null && !emailPreferenceAnswer.getAnswer().equalsIgnoreCase("")) {
                                                                             answers.put(emailPreferenceAnswer.getId(), emailPreferenceAnswer.getAnswer());
                                                                             flag = true;
                                                                         } else {
                                                                             flag = false;
                                                                             showError(getResources().getString(R.string.scroll_to_fill));
                                                                             break;
                                                                         }
                                                                     }
                                                                 } else {
                                                                     showError(getResources().getString(R.string.scroll_to_fill));
                                                                 }


                                                                 if (flag == true) {
                                                                     submitEmailPreferences(answers);
                                                                 }
                                                             }
                                                         }

        );


        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy page in the app's own web activity.
                Intent intent = new Intent(getActivity(), WebPageActivity.class).putExtra("url", privacyPolicyUrl);
                startActivity(intent);
            }
        });

        // Hides the email login layout when the dialog was opened from one of the listed screens.
        if (sourceScreen.equals("Articles") || sourceScreen.equals("IssueScreen") || sourceScreen.equals("Register") || sourceScreen.equals("AutoLoginRegister")) {
            emailLoginLayout.setVisibility(View.GONE);
        }

        // Toggles masking on the password field: a null transformation shows plain text, and the
        // password transformation masks it again.
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPasswordInput.getInputType();
                if (passwordVisible) {
                    loginPasswordInput.setTransformationMethod(null);
                    passwordVisible = false;

                } else {
                    loginPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = true;

                }
            }
        });


    }

    private void continueEmail() {
        hideKeyboard();
        if (emailInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.emailid_cannotbe_empty));
        } else if (isValidEmail(emailInput.getText().toString())) {
            String emailString = autoEmailPrefs.getString("email", null);
            if (emailString != null && !emailString.equalsIgnoreCase("")) {
                if (!Arrays.asList(emailString.split(",")).contains(emailInput.getText().toString().trim())) {
                    emailString = emailString + "," + emailInput.getText().toString().trim();
                }

            } else {
                emailString = emailInput.getText().toString().trim();

            }
            autoEmailEditor.putString("email", emailString);
            // commit writes synchronously, so the list is stored before the network check starts.
            autoEmailEditor.commit();
            if (AppUtils.isNetworkAvailable(AppContext)) {
                checkEmailExists();
            } else {
                showError(getResources().getString(R.string.no_internet));
            }


        } else {
            showError(getResources().getString(R.string.invalid_email));
        }
    }

    /**
     * Starts registration through LoginTask2. A null details object does nothing, and without a
     * network only a short toast is shown.
     */
    private void createAccount(final LoginDetailsNew details) {

        if (details != null) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                new LoginTask2("JsonTask").execute(details);
            } else {

                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any exception from the analytics SDK is only logged, leaving cleverTapId null.
     */
    private void getCleverTapId() {
        try {
            cleverTapId = CleverTapAPI.getDefaultInstance(getActivity()).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the keyboard for the dialog's window through the root view's token, whichever screen
     * has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

    }


    /**
     * Null or empty input fails before matching. Otherwise the whole text must match the platform
     * email pattern, so leading or trailing spaces make it fail.
     */
    public final static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email)
                .matches();
    }

    /**
     * Checks the code screen's email and code in that order and shows a message only for the first
     * empty one.
     */
    private boolean validateOTPFields() {
        if (emailOtpInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (otpInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.otp_cannotbe_empty));
            return false;
        } else {
            return true;
        }

    }

    /**
     * Checks the password screen's email and password in order, reporting only the first empty
     * one.
     */
    private boolean validateLoginFields() {
        if (loginEmailInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (loginPasswordInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.password_cannotbe_empty));
            return false;
        } else {
            return true;
        }


    }

    /**
     * Checks registration fields in order: email, name, password, then a minimum password length
     * of four characters. For example, "abc" fails with the length message and "abcd" passes. Only
     * the first failing rule is reported.
     */
    private boolean isValidFields() {

        if (registerEmailInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (registerNameInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.name_cannotbe_empty));
            return false;
        } else if (registerPasswordInput.getText().toString().isEmpty()) {
            showError(getResources().getString(R.string.password_cannotbe_empty));
            return false;
        } else if (registerPasswordInput.getText().toString().length() < 4) {

            showError(getResources().getString(R.string.password_validation));
            return false;

        } else {
            return true;
        }
    }

    /**
     * Builds a type "5" request from the password screen, with encoded email and password, the
     * stored country code and platform "android". This happens after the empty-field and
     * email-format checks.
     */
    private void loginWithPassword() {
        hideKeyboard();
        loginDetails = new LoginDetailsNew();
        if (validateLoginFields()) {
            if (!isValidEmail(loginEmailInput.getText().toString())) {

                showError(getResources().getString(R.string.invalid_email));
            } else {
                loginDetails.setEmail(StringUtils.encode(loginEmailInput.getText().toString()));
                loginDetails.setPassword(StringUtils.encode(loginPasswordInput.getText().toString()));
                loginDetails.setCountry_code(userDetails.getCountry_Code());
                loginDetails.setType("5");
                loginDetails.setDev("android");

                if (AppUtils.isNetworkAvailable(AppContext)) {
                    signInAccountWithPassword(loginDetails);

                } else {
                    showError(getResources().getString(R.string.no_internet));
                }
            }
        }

    }

    /**
     * Completes a sign-in by saving the token, decoding the user's ids and email, writing the user
     * row, resetting guest preferences, reporting analytics, notifying the host and dismissing.
     * LoginTask2 and the preference submission both call it, and userChecker must be non-null.
     */
    private void onLoginSuccess(LoginDetailsNew details, UserNew userChecker) {
        // The token goes to the "usersync" preferences under MGZ_TKN only when it is non-empty;
        // otherwise any earlier token stays as it was.
        if (details != null && userChecker.getToken() != null && !userChecker.getToken().equalsIgnoreCase("")) {
            SharedPreferences prefs = AppContext.getSharedPreferences("usersync", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MGZ_TKN", userChecker.getToken());
            editor.commit();
        }
        userId = StringUtils.decode(userChecker.getUserId(), "");
        String uuid = StringUtils.decode(userChecker.getUuid(), "");
        String libraryId = StringUtils.decode(userChecker.getLibraryId(), "");
        String email = StringUtils.decode(userChecker.getEmail(), "");


        // Reserved ids "-1", "-2", "0" and "-3" skip the whole save and leave the dialog open.
        if (!userId.equals("-1") && !userId.equals("-2") && !userId.equals("0") && !userId.equals("-3")) {
            // Row for saveUserDetails. Values joined with "" turn a null field into the text
            // "null" in the row.
            ContentValues userDetails = new ContentValues();
            userDetails.put("uuid", uuid);
            userDetails.put("user_id", userId);
            userDetails.put("lib_usr_id", "" + libraryId);
            userDetails.put("is_fb_usr", "" + details.getType());
            userDetails.put("usr_f_name", "" + details.getName());
            userDetails.put("usr_email", "" + email);
            userDetails.put("usr_img", "" + details.getUsr_img());
            userDetails.put("fb_graph_id", "" + details.getFbGraphgId());
            userDetails.put("is_new_user", "0");
            userDetails.put("gender", "" + details.getGender());
            userDetails.put("year", "" + details.getYear());


            if (userChecker.getNickname() != null) {
                userDetails.put("nick_name", "" + userChecker.getNickname());
            } else {
                userDetails.put("nick_name", "");
            }


            String ageRating = userChecker.getAgeRating();
            String ageBlock = userChecker.getAgeBlocked();


            if (ageRating == null) {
                ageRating = "";
            }
            if (ageBlock == null) {
                ageBlock = "";
            }

            // A non-empty referral age block other than "0" forces the stored block to "1",
            // overriding the server's value.
            SharedPreferences referral = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referrerAgeBlock = referral.getString("referrer_age_block", "");

            if (!referrerAgeBlock.isEmpty() && !referrerAgeBlock.equals("0")) {
                ageBlock = "1";
            }


            // Empty, "0" and "-1" ratings are ignored. A valid rating is saved as parental_age,
            // then "4" becomes "3", and the rating is stored only if below the referral rating
            // (default 8). Example: "4" becomes 3, and since 3 < 8, age_rating "3" is written and
            // parental control marked selected. With a referral rating of "2", nothing is written.
            if (ageRating != null && !ageRating.isEmpty() && !ageRating.equals("0") && !ageRating.equals("-1")) {

                UserPrefs.getInstance(getActivity()).putString("parental_age", ageRating);

                if (ageRating.equals("4")) {
                    ageRating = "3";
                }

                String referrerAgeRating = UserPrefs.getInstance(getActivity()).getStringWithDefault("referrer_age_rating", "8");
                if (referrerAgeRating != null && Integer.valueOf(ageRating) < Integer.valueOf(referrerAgeRating)) {
                    userDetails.put("age_rating", ageRating);
                    UserPrefs.getInstance(getActivity()).putBoolean("selected_parental_control", true);
                }
            }
            // A block value that is empty or "-1" leaves the column out of the row.
            if (ageBlock != null && !ageBlock.isEmpty() && !ageBlock.equals("-1")) {
                userDetails.put("age_block", ageBlock);
            }

            // Resets the guest identity; with isNewUser at "0", later requests no longer send the
            // guest uid.
            UserPrefs.getInstance(getContext()).putString("uid", "0");
            UserPrefs.getInstance(getContext()).putString("uuid", "0");
            UserPrefs.getInstance(getContext()).putString("email", "");
            UserPrefs.getInstance(getContext()).putString("isNewUser", "0");
            UserPrefs.getInstance(getContext()).putString("guest_login", "0");

            dbHelper.saveUserDetails(userDetails);
            // Type "6" is set by submitEmailPreferences, so a registration that went through the
            // preference screen is tracked here as LoginWithPassword.
            if (details.getType().equalsIgnoreCase("0")) {
                loginType = "OTP";
            } else if (details.getType().equalsIgnoreCase("4")) {
                loginType = "Registration";
            } else if (details.getType().equalsIgnoreCase("5") || details.getType().equalsIgnoreCase("6")) {
                loginType = "LoginWithPassword";
            }

            if (loginType.equalsIgnoreCase("Registration")) {

                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("OS", "Android");
                attributes.put("Action", "Success");
                attributes.put("Type", "Email");

                AppUtils.trackRegistration(getActivity(), attributes, userId, email);
            } else {
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("OS", "Android");
                attributes.put("Action", "Success");
                attributes.put("Type", loginType);

                AppUtils.trackLogin(getActivity(), attributes, userId, email);
            }
            AppUtils.onUserLogin(getContext(), userId);

            // Registrations ("4") and preference-completed registrations ("6") report false to the
            // host; code and password sign-ins report true.
            if (details.getType().equalsIgnoreCase("4") || details.getType().equalsIgnoreCase("6")) {
                if (loginStateListener != null) {
                    loginStateListener.setLoggedIn(false);
                }
            } else {
                if (loginStateListener != null) {
                    loginStateListener.setLoggedIn(true);
                }
            }
            hideLoading();

            // The dialog is dismissed only while the activity is still alive.
            if (!getActivity().isFinishing()) {
                dismiss();
            }


        }
    }

    /**
     * Runs LoginTask2 when the type is "0" or the email is empty, and otherwise shows a toast
     * asking for the email. The verify handler sets type "0" before calling, so that path always
     * reaches the task.
     */
    private void verifyOtp(LoginDetailsNew details) {
        if (details.getType().equals("0") || details.getEmail().isEmpty()) {

            if (AppUtils.isNetworkAvailable(getContext())) {
                new LoginTask2("JsonTask").execute(details);
            } else {

                Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.enter_your_email_id, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the password sign-in task, or shows a toast when offline.
     */
    private void signInAccountWithPassword(LoginDetailsNew details) {
        if (AppUtils.isNetworkAvailable(getContext())) {
            new LoginTask2("JsonTask").execute(details);
        } else {

            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a message in a separate borderless dialog whose width depends on the screen type: "1"
     * uses 80% of the screen width, "2" 60% and others 50%. On a 1080-pixel screen, type "1" gives
     * 864 pixels. It returns early when the fragment is not added, because it needs the fragment's
     * context and activity.
     */
    private void showError(String errorMessage) {
        if (!isAdded()) {
            return;
        }
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_layout);
        dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtErrorMessage = (TextView) dialog.findViewById(R.id.txt_error_message);
        LinearLayout layoutDismiss = (LinearLayout) dialog.findViewById(R.id.layout_dismiss);
        txtErrorMessage.setText(errorMessage);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) metrics.widthPixels;

        if (screenType.equalsIgnoreCase("1")) {
            dialog.getWindow().setLayout((int) (width * .8), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (screenType.equalsIgnoreCase("2")) {
            dialog.getWindow().setLayout((int) (width * .6), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout((int) (width * .5), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The width is set before show. Tapping the dismiss area closes only this message dialog,
        // not the sign-in dialog.
        dialog.show();

        layoutDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


    }


    /**
     * Loads the store list in the background and fills the country spinner on the main thread,
     * preselecting the store whose country code equals countryCode. A failed or empty load shows
     * the retry message and leaves the spinner hidden.
     */
    private void storeTask() {

        new CoroutineAsyncTask<Void, String, ArrayList>("storeTask") {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ArrayList doInBackground(Void... voids) {


                // The list is cleared first, so each run fetches the stores again.
                storesList.clear();
                if (storesList == null || storesList.size() == 0) {

                    try {
                        ApiServices apiService =
                                ApiServiceFactory.evrorexMagServices();
                        // Any exception leaves the list empty, which onPostExecute turns into the
                        // retry message.
                        List<Stores> emailResponse = apiService.getStores().execute().body();
                        if (emailResponse != null && emailResponse.size() > 0) {
                            storesList = new ArrayList<>(emailResponse);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return storesList;

            }

            @Override
            public void onPostExecute(ArrayList storesList) {
                if (storesList != null && storesList.size() > 0) {
                    List<String> stores_name = new ArrayList<String>();
                    int pos = 0;
                    if (storesList != null && storesList.size() > 0) {


                        // The last store matching countryCode wins, and with no match the first
                        // store is selected. Names are added in list order, so spinner positions
                        // equal list indices.
                        for (int l = 0; l < storesList.size(); l++) {
                            Stores store = (Stores) storesList.get(l);
                            if (store.getCountry_code().equalsIgnoreCase(countryCode)) {
                                pos = l;
                            }
                            stores_name.add(store.getStore_name());

                        }


                    }
                    if (stores_name.size() > 0) {
                        if (getActivity() != null) {
                            countryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, stores_name);
                            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            countrySpinner.setAdapter(countryAdapter);
                            countrySpinner.setSelection(pos);
                            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    // Selecting a store, including the initial setSelection, sets
                                    // countryCode, which registerAccount then sends. The index
                                    // refers to the same list passed to onPostExecute.
                                    countryCode = ((Stores) storesList.get(position)).getCountry_code();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }


                    // Swaps the progress layout for the spinner once the stores are shown.
                    countryProgressLayout.setVisibility(View.GONE);
                    countrySpinner.setVisibility(View.VISIBLE);



                } else {

                    showError(getResources().getString(R.string.country_tryagain));


                }
            }

        }.execute();
    }

    /**
     * Implemented by the host activity. It receives true after code or password sign-in and false
     * after registration.
     */
    public interface LoginStateListener {
        void setLoggedIn(boolean logged);
    }

    /**
     * Adds type "6", the raw user id, country, platform, analytics id, device name, library flag
     * "0" and language to the answers map, then posts it. Whatever the outcome, the stored details
     * and reply go to onLoginSuccess, so a failed post does not stop the sign-in.
     */
    private void submitEmailPreferences(HashMap answers) {
        try {
            showLoading();
            answers.put("type", "6");
            answers.put("uid", userIdString);
            answers.put("cc", countryCode);
            answers.put("dev", "android");
            answers.put("ctp", cleverTapId);
            // Setting type "6" decides both the analytics label and the false flag sent to the
            // host in onLoginSuccess.
            loginDetailsNew.setType("6");
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            answers.put("device_name", deviceName);
            answers.put("isLib", "0");
            String language = Locale.getDefault().getLanguage();
            if (language == null || language.equalsIgnoreCase("")) {
                language = "en";
            }
            answers.put("lang", language);
            Call<Object> emailPreferencesCall = null;
            ApiServices apiService = ApiServiceFactory.servicesHost();
            emailPreferencesCall = apiService.submitEmailPreferences(answers);
            // With the test-key flag set, the dev call replaces the first one before anything is
            // sent.
            if (AnalyticsConfig.useTestKey) {
                emailPreferencesCall = apiService.submitEmailPreferencesDev(answers);
            }

            // enqueue runs the request asynchronously, and on Android Retrofit delivers the
            // callbacks on the main thread, so onLoginSuccess can update views.
            emailPreferencesCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response != null) {
                        hideLoading();
                        onLoginSuccess(loginDetailsNew, userNew);

                    } else {
                        onLoginSuccess(loginDetailsNew, userNew);

                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    t.printStackTrace();
                    hideLoading();
                    onLoginSuccess(loginDetailsNew, userNew);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the fragment through its own transaction. If the manager's state is already saved, the
     * IllegalStateException is swallowed and the dialog is not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Asks the server whether the typed email has an account. A reply of "1" opens the password
     * screen with the email and any saved password filled in. Any other non-empty value opens
     * registration, locks the email field and starts loading stores. A null reply or an empty
     * value shows the no-internet error.
     */
    private void checkEmailExists() {

        new CoroutineAsyncTask<Void, String, EmailExists>("checkEmailExistsOrNot") {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            public EmailExists doInBackground(Void... voids) {
                String language = Locale.getDefault().getLanguage();
                if (language == null || language.equalsIgnoreCase("")) {
                    language = "en";
                }
                Call<EmailExists> call;
                // Reads the email field from the background thread and encodes it as typed,
                // without trimming.
                String emailInputString = StringUtils.encode(emailInput.getText().toString());
                try {
                    String version = AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionName;
                    String deviceId = Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String regId = UserPrefs.getInstance(AppContext).getStringWithDefault("reg_id", "0");
                    String isNewUserUId = "";
                    String is_fb = "0";
                    String fb_graph_id = "0";
                    if (UserPrefs.getInstance(AppContext).getStringPref("isNewUser").equals("1")) {
                        isNewUserUId = UserPrefs.getInstance(AppContext).getStringPref("uid");
                    }
                    String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                    // The test-key flag selects the base service here and, below, the dev variant
                    // of the call.
                    ApiServices apiService = AnalyticsConfig.useTestKey
                            ? ApiServiceFactory.soundzterMobileV4NlService()
                            : ApiServiceFactory.mobileV4NlService();
                    call = apiService.checkEmailExistsOrNot(emailInputString, deviceId, regId, "android", userDetails.getCountry_Code(),
                            version, "", isNewUserUId, cleverTapId, is_fb, fb_graph_id, deviceName, language);

                    if (AnalyticsConfig.useTestKey) {
                        call = apiService.checkEmailExistsOrNotDev(emailInputString, deviceId, regId, "android", userDetails.getCountry_Code(),
                                version, "", isNewUserUId, cleverTapId, is_fb, fb_graph_id, deviceName, language);
                    }

                    EmailExists userChecker = call.execute().body();

                    return userChecker;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }


            }

            @Override
            public void onPostExecute(final EmailExists userChecker) {

                super.onPostExecute(userChecker);
                // Hides the loading overlay before switching screens, so the new screen is not
                // left dimmed.
                if (userChecker != null && userChecker.getIsUsrAvail() != null && !userChecker.getIsUsrAvail().equalsIgnoreCase("")) {

                    hideLoading();
                    if (userChecker.getIsUsrAvail().equalsIgnoreCase("1")) {
                        emailLayout.setVisibility(View.GONE);
                        passwordLayout.setVisibility(View.VISIBLE);
                        loginEmailInput.setText(emailInput.getText().toString());
                        // Prefills any password UserPrefs saved for this trimmed email, as stored
                        // by LoginTask2 after a successful sign-in.
                        loginPasswordInput.setText(UserPrefs.getInstance(getActivity()).getSavedPassword(emailInput.getText().toString().trim()));

                    } else {

                        // Stores load while the registration screen is already showing its
                        // progress layout.
                        storeTask();
                        emailLayout.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.VISIBLE);
                        registerEmailInput.setText(emailInput.getText().toString());
                        // The email field is locked so registration uses the address that was
                        // checked.
                        registerEmailInput.setEnabled(false);
                        registerEmailInput.setFocusable(false);
                    }
                } else {
                    hideLoading();
                    if (isAdded()) {
                        showError(getResources().getString(R.string.no_internet));
                    }
                }

            }
        }.execute();

    }

    /**
     * Validates the registration form and the country code. It then builds a type "4" request with
     * the encoded trimmed email and password, the name as typed and platform "android", and starts
     * it.
     */
    private void registerAccount() {
        hideKeyboard();
        if (isValidFields()) {

            if (!isValidEmail(registerEmailInput.getText().toString())) {

                showError(getResources().getString(R.string.invalid_email));
            } else if (!(countryCode != null && !countryCode.equalsIgnoreCase(""))) {
                showError(getResources().getString(R.string.country_validation));

            } else {
                LoginDetailsNew details = null;
                details = new LoginDetailsNew();
                details.setEmail(StringUtils.encode(registerEmailInput.getText().toString().trim()));
                details.setName(registerNameInput.getText().toString());
                details.setPassword(StringUtils.encode(registerPasswordInput.getText().toString().trim()));
                details.setDev("android");
                details.setType("4");
                if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                    details.setCountry_code(countryCode);
                }
                registerPasswordInput.getText().toString().trim().split("(?!^)");
                createAccount(details);
            }


        }

    }


    /**
     * Requests a one-time code for the email on the code screen. Status "1" shows the verify
     * layout, "-1" the empty-email message and "-2" the invalid-email message. Another reply with
     * a reason shows that reason, and no reply shows the no-internet message. Every branch hides
     * the loading overlay.
     */
    public void sendOTP() {

        new CoroutineAsyncTask<String, String, NewlogModel>("sendOTP") {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading();

            }

            @Override
            public NewlogModel doInBackground(String... agrs) {

                // The trimmed email from the code screen is encoded before sending.
                String emailString = StringUtils.encode(emailOtpInput.getText().toString().trim());
                String language = Locale.getDefault().getLanguage();
                if (language == null || language.equalsIgnoreCase("")) {
                    language = "en";
                }
                Call<NewlogModel> call;
                try {
                    String version = AppContext.getPackageManager().getPackageInfo(AppContext.getPackageName(), 0).versionName;
                    String deviceId = Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String regId = UserPrefs.getInstance(AppContext).getStringWithDefault("reg_id", "0");
                    String isNewUserUId = "";
                    String camType = "0";
                    if (UserPrefs.getInstance(AppContext).getStringPref("isNewUser").equals("1")) {
                        isNewUserUId = UserPrefs.getInstance(AppContext).getStringPref("uid");
                    }
                    String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                    ApiServices apiService = AnalyticsConfig.useTestKey
                            ? ApiServiceFactory.soundzterServicesService()
                            : ApiServiceFactory.servicesHost();
                    call = apiService.getLoginAuth(emailString, "1", "0", deviceName, language, deviceId, regId, "android", userDetails.getCountry_Code(), version, camType, isNewUserUId, cleverTapId);

                    if (AnalyticsConfig.useTestKey) {
                        call = apiService.getLoginAuthDev(emailString, "1", "0", deviceName, language, deviceId, regId, "android", userDetails.getCountry_Code(), version, camType, isNewUserUId, cleverTapId);
                    }

                    return call.execute().body();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(NewlogModel userChecker) {
                super.onPostExecute(userChecker);


                // Hides the password and email-entry layouts and sets the sent-code title before
                // showing the verify layout.
                if (userChecker != null && userChecker.getStatus() != null && userChecker.getStatus().equalsIgnoreCase("1")) {

                    passwordLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    if (AppContext != null) {
                        otpSentTitle.setText(AppContext.getResources().getString(R.string.otp_text_title_1));
                    }
                    verifyLayout.setVisibility(View.VISIBLE);
                    hideLoading();


                } else {

                    if (userChecker != null && userChecker.getStatus().equalsIgnoreCase("-1")) {
                        if (AppContext != null) {

                            showError(AppContext.getResources().getString(R.string.emailid_cannotbe_empty));

                        }
                        hideLoading();

                    } else if (userChecker != null && userChecker.getStatus().equalsIgnoreCase("-2")) {
                        if (AppContext != null) {
                            showError(AppContext.getResources().getString(R.string.invalid_email));

                        }
                        hideLoading();

                    } else if (userChecker != null && userChecker.getReason() != null) {
                        if (AppContext != null) {
                            showError(userChecker.getReason());
                        }
                        hideLoading();
                    } else {

                        if (isAdded()) {
                            if (AppContext != null) {
                                showError(AppContext.getResources().getString(R.string.no_internet));

                            }

                        }
                        hideLoading();


                    }


                }


            }
        }.execute();


    }

    /**
     * Switches from registration to the preference screen and keeps the details and reply for
     * submission. It then parses the reply's consent JSON into EmailPreferences items for the
     * adapter. For example, [{"id":"1","pref":"News","ans":[{"id":"a","option":"Weekly"}]}] yields
     * one preference with one answer.
     */
    private void showEmailPreferences(LoginDetailsNew loginDetailsNew, UserNew userNew) {
        registerLayout.setVisibility(View.GONE);
        emailPreferencesLayout.setVisibility(View.VISIBLE);
        // The fields are replaced only when both arguments are non-null.
        if (userNew != null && loginDetailsNew != null) {
            this.userNew = userNew;
            this.loginDetailsNew = loginDetailsNew;
        }

        try {
            List emailPrefList = new ArrayList();
            JSONObject joEmailPref = null;
            EmailPreferences emailPreferences = null;
            List preferenceAnswerList = new ArrayList();
            Answer preferenceAnswer = null;
            JSONArray jaAns = null;

            String json = userNew.getConsertDet();
            JSONArray jArray = new JSONArray(json);

            for (int i = 0; i < jArray.length(); i++) {
                // Each item starts with a fresh answer list, so answers never carry over between
                // items.
                preferenceAnswerList = new ArrayList();
                jaAns = null;
                joEmailPref = null;
                // A malformed item, or one without "ans", leaves joEmailPref or jaAns null. The
                // next block then throws, and its catch skips that item so it never reaches the
                // list.
                try {
                    joEmailPref = jArray.getJSONObject(i);
                    jaAns = joEmailPref.getJSONArray("ans");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    emailPreferences = new EmailPreferences();
                    emailPreferences.setId(joEmailPref.getString("id"));
                    emailPreferences.setPref(joEmailPref.getString("pref"));
                    for (int k = 0; k < jaAns.length(); k++) {

                        // A bad answer entry is skipped, while the remaining answers of the same
                        // item are kept.
                        try {
                            JSONObject joAns = jaAns.getJSONObject(k);
                            preferenceAnswer = new Answer();

                            preferenceAnswer.setId(joAns.getString("id"));
                            preferenceAnswer.setOption(joAns.getString("option"));
                            preferenceAnswerList.add(preferenceAnswer);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // An item with no readable answers keeps whatever answer list EmailPreferences
                    // starts with.
                    if (preferenceAnswerList.size() > 0)
                        emailPreferences.setAnswers(preferenceAnswerList);
                    emailPrefList.add(emailPreferences);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            emailPreferencesRecycler.setLayoutManager(layoutManager);

            // Passing this registers the fragment as listener, so the adapter reports answers
            // through updateEmailPreferences.
            RecyclerView.Adapter emailPreferenceAdapter = new EmailPreferenceAdapter(emailPrefList, this);
            emailPreferencesRecycler.setAdapter(emailPreferenceAdapter);
            emailPreferenceAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Clears the stored answers, then refills them only when the reported count equals the list
     * size. Otherwise the list stays empty and the fill-in message shows, so the continue button
     * will not submit.
     */
    @Override
    public void updateEmailPreferences(List preferences, int size) {
        preferenceAnswers.clear();
        if (size == preferences.size()) {
            preferenceAnswers.addAll(preferences);
        } else {
            showError(getResources().getString(R.string.scroll_to_fill));
        }
    }

    /**
     * Forces the soft keyboard visible for the dialog window.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dialog;
    }

    /**
     * Sizes the dialog each time it starts: full width for screen type "1", 70% for "2" (840
     * pixels on a 1200-pixel screen) and half otherwise. It also makes the dialog non-cancelable,
     * so the back key does not close it and only the close buttons do.
     */
    @Override
    public void onStart() {
        super.onStart();
        screenType = getResources().getString(R.string.screen_type);
        Dialog dialog = getDialog();

        //safety check
        if (dialog != null) {

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int) metrics.widthPixels;

            if (screenType.equalsIgnoreCase("1")) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (screenType.equalsIgnoreCase("2")) {
                dialog.getWindow().setLayout((int) (width * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout((int) (width * .5), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.setCancelable(false);
        }


    }


}
