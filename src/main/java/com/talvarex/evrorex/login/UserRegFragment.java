/*
 * Shows one of two sign-up forms after a phone login. One form attaches an email to the mobile
 * number, and switches to a password step when that email already exists. The other is for users
 * flagged as other-country, who register with name, email, password and a country picked from a
 * store list fetched from the server. Arguments from newInstance choose the form, and user details
 * read from the local database supply the default country and user id. Background tasks report
 * back through the interfaces this class implements, and success results pass through
 * saveUSRRecord before reaching the host through ILoginCallBack.
 */
package com.talvarex.evrorex.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import analytics.Analytics;

import com.talvarex.evrorex.AppsFlyerTracker;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.tasks.LoginTask;
import com.talvarex.evrorex.login.tasks.UpdateEmailTask;
import com.talvarex.evrorex.login.tasks.VerifyPasswordTask;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.Values;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import app.crypto.AesHelper;
import app.crypto.StringUtils;
import app.database.MagazineDatabase;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import retrofit2.Response;

/**
 * Each background task receives this fragment as its listener, so the overridden interface methods
 * below are the only way task results come back into the screen.
 */
public class UserRegFragment extends Fragment implements UpdateEmailTask.IUpdateEmailTask, VerifyPasswordTask.IVerifyPasswordTask, LoginTask.ILoginTask {

    /**
     * Set in onAttach from the host activity and cleared in onDetach. Nearly every message and
     * result goes through it, and most paths check it for null so nothing is reported after
     * detaching.
     */
    private ILoginCallBack iLoginCallBack;

    private String mobileNumber;
    private UserDetails userDetails;
    private MagazineDatabase evrorexDBHelper;
    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
     * same constants.
     */
    private static final String ARG_MOB = "mob_num";
    private static final String ARG_OTHR_REG = "other_reg";
    private static final String ARG_CLV_ID = "clever_tap_id";
    private static final String ARG_EMAIL = "email";
    /**
     * Built in onCreateView and used by saveUSRRecord to decrypt uuid, user id and email with the
     * login key. It stays null if construction throws.
     */
    private AesHelper cryptLib;
    private View view;
    private LinearLayout layOtherReg, layOthrProgress;
    private EditText edtOthrName, edtOthrEmail, edtOthrPwd, edtName, edtEmail, edtPassword;
    private Spinner spinner;
    private Button btnOthrReg, btnCreate, btnLogin;
    private TextView txtExists, txtTitle, txtDesc;
    /**
     * Chooses which form initOtherCountryUserFields makes visible: true shows the registration
     * layout, false the mobile email layout.
     */
    private boolean isOthrContryUsr = false;
    private ArrayAdapter<String> countryAdapter;
    /**
     * Replaced by the server result in storeTask. Spinner positions index straight into this list,
     * so the dropdown must be built from it in the same order.
     */
    private ArrayList<Stores> storeList = new ArrayList();
    /**
     * Starts as the country code from the stored user details and is overwritten when a spinner
     * item is selected. registerAccount refuses to continue while it is null or empty.
     */
    private String selectedCountryCode = "";
    private String cleverTapId = "";
    private String emailId = "";

    private LinearLayout layIndUsr;
    private ImageView imgBack;
    /**
     * Its visibility marks the password step: the back button and isEmailExists or hasToPrevPage
     * all rely on it.
     */
    public LinearLayout layoutPassword;

    public UserRegFragment() {

    }

    /**
     * Passing values through setArguments rather than fields keeps them available when the system
     * recreates the fragment.
     */
    public static UserRegFragment newInstance(String mobileNum, boolean otherReg, String clv_id, String emailId) {
        UserRegFragment fragment = new UserRegFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOB, mobileNum);
        args.putBoolean(ARG_OTHR_REG, otherReg);
        args.putString(ARG_CLV_ID, clv_id);
        args.putString(ARG_EMAIL, emailId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.user_reg_layout_new, container, false);

        // Arguments are read on every view creation, so a recreated view gets the same mobile
        // number, mode, id and email.
        if (getArguments() != null) {
            mobileNumber = getArguments().getString(ARG_MOB);
            isOthrContryUsr = getArguments().getBoolean(ARG_OTHR_REG);
            cleverTapId = getArguments().getString(ARG_CLV_ID);
            emailId = getArguments().getString(ARG_EMAIL);
        }
        try {
            cryptLib = new AesHelper();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // Order matters: initDB loads userDetails, which initOtherCountryUserFields reads for the
        // country code, and init binds layIndUsr before initOtherCountryUserFields toggles it.
        initDB();
        init();
        initOtherCountryUserFields();

        // Tells the hosting login activity which step is showing when that activity is
        // LoginNewActivity.
        if (requireActivity() instanceof LoginNewActivity) {
            ((LoginNewActivity) requireActivity()).screenLevel = 2;
        }

        return view;
    }

    /**
     * The database is opened only once per fragment instance, but userDetails is reloaded on every
     * call.
     */
    private void initDB() {
        if (evrorexDBHelper == null) {
            evrorexDBHelper = new MagazineDatabase(getActivity());
            evrorexDBHelper.openDatabase();
        }
        userDetails = evrorexDBHelper.getUserDetails();
    }

    private void init() {
        layIndUsr = view.findViewById(R.id.lay_ind_user);
        edtName = view.findViewById(R.id.edt_reg_name);
        edtEmail = view.findViewById(R.id.edt_reg_email);
        edtPassword = view.findViewById(R.id.edt_reg_password);
        btnCreate = view.findViewById(R.id.btn_create);
        btnLogin = view.findViewById(R.id.btn_login);
        layoutPassword = view.findViewById(R.id.lay_password);
        txtExists = view.findViewById(R.id.txt_exists);
        imgBack = view.findViewById(R.id.back);
        txtTitle = view.findViewById(R.id.txt_title);
        txtDesc = view.findViewById(R.id.txt_desc);

        // Hidden here; initOtherCountryUserFields makes the final visibility choice right after.
        layIndUsr.setVisibility(View.GONE);

        // Checks run in a fixed order (connectivity, empty email, email format) and only the first
        // failure is shown. For example, an empty field while offline reports no_internet, not the
        // empty-email message.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Create account");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);
                hideKeyboard();
                if (AppUtils.hasActiveTransport(getActivity())) {
                    // The empty check uses the untrimmed text while the format check trims, so an
                    // email of only spaces passes here and then fails as invalid_email.
                    if (!edtEmail.getText().toString().isEmpty()) {
                        if (AppUtils.isValidEmail(edtEmail.getText().toString().trim())) {
                            regAccount();
                        } else {
                            if (iLoginCallBack != null) {
                                iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_email));
                            }
                        }
                    } else {
                        if (iLoginCallBack != null) {
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.emailid_cannotbe_empty));
                        }
                    }
                } else {
                    if (iLoginCallBack != null) {
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                    }
                }
            }
        });
        // The login button is only visible in the password step that isEmailExists switches on;
        // here only an empty password is rejected, with no length rule.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "M - Login");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);
                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (!edtPassword.getText().toString().isEmpty()) {
                        logAccount();
                    } else {
                        if (iLoginCallBack != null) {
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.password_cannotbe_empty));
                        }
                    }
                } else {
                    if (iLoginCallBack != null) {
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                    }
                }
            }
        });

        // In the password step, back returns to the email step inside this fragment; otherwise it
        // logs an event and asks the host to dismiss. Nothing happens while the callback is null.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iLoginCallBack != null) {
                    if (layoutPassword.getVisibility() == View.VISIBLE) {
                        hasToPrevPage();
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Engagement", "M - Email Back Click");
                        AppUtils.trackEngagement(getActivity(), map);
                        iLoginCallBack.dismissFragment();
                    }
                }
            }
        });

    }

    /**
     * Decides the visible form, logs the matching page view, binds the registration fields and
     * starts loading the country list.
     */
    private void initOtherCountryUserFields() {
        layOtherReg = view.findViewById(R.id.layout_register);
        layOtherReg.setVisibility(View.GONE);
        if (isOthrContryUsr) {
            if (getActivity() != null) {
                HashMap<String, Object> eventRegMap = new HashMap<>();
                eventRegMap.put("OS", "Android");
                eventRegMap.put("Page", "E - Email Registration Page");
                AppUtils.trackPageView(getActivity(), eventRegMap);
            }
            layIndUsr.setVisibility(View.GONE);
            layOtherReg.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() != null) {
                HashMap<String, Object> eventRegMap = new HashMap<>();
                eventRegMap.put("OS", "Android");
                eventRegMap.put("Page", "M - Registration Page");
                AppUtils.trackPageView(getActivity(), eventRegMap);
            }
            layIndUsr.setVisibility(View.VISIBLE);
            layOtherReg.setVisibility(View.GONE);
        }
        edtOthrName = view.findViewById(R.id.edt_othr_name);
        edtOthrEmail = view.findViewById(R.id.edt_othr_email);
        edtOthrPwd = view.findViewById(R.id.edt_othr_pwd);
        layOthrProgress = view.findViewById(R.id.country_progress_layout);
        spinner = view.findViewById(R.id.spinner_register_country);
        btnOthrReg = view.findViewById(R.id.btn_register_account);
        // The spinner stays hidden until storeTask succeeds, at which point the progress layout is
        // hidden and the spinner shown.
        spinner.setVisibility(View.GONE);
        // The database country code is the default that storeTask uses to preselect a store.
        selectedCountryCode = userDetails.getCountry_Code();

        // The store list is fetched whichever form is visible.
        storeTask();
        edtOthrName.requestFocus();
        // The 200 ms delay and the attach check both keep the keyboard request from being made
        // before the name field sits in a window.
        if (edtOthrName.isAttachedToWindow()) {
            new Handler().postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) edtOthrName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(edtOthrName, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }
        // The email comes from the fragment argument and the field is locked, so registration
        // always uses the email chosen before this screen.
        edtOthrEmail.setText("" + emailId);
        edtOthrEmail.setEnabled(false);
        edtOthrEmail.setFocusable(false);

        // Connectivity is checked before registerAccount, which does its own field validation.
        btnOthrReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "E - Create account");
                map.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), map);
                if (AppUtils.hasActiveTransport(getActivity())) {
                    registerAccount();
                } else {
                    if (iLoginCallBack != null) {
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));

                    }
                }
            }
        });

    }

    /**
     * True only for non-empty text that matches the platform EMAIL_ADDRESS pattern;
     * registerAccount uses this, while the mobile form uses AppUtils.isValidEmail.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shows progress and runs LoginTask with the database, user details and cleverTapId. Its
     * result returns through onLoginTaskSuccess, onLoginTaskFailed or showEmailPreferences. When
     * offline it returns without any message.
     */
    private void createAccount(LoginDetailsNew loginDetails) {
        if (AppUtils.hasActiveTransport(getActivity())) {
            if (iLoginCallBack != null) {
                iLoginCallBack.displayProgress();
            }
            LoginTask loginTask = new LoginTask("LoginTask");
            loginTask.setLoginParams(UserRegFragment.this, getActivity(), evrorexDBHelper, userDetails, loginDetails, cleverTapId);
            loginTask.execute();
        }
    }

    /**
     * Uses the fragment's root view token, so the fragment must still be attached to an activity
     * when this runs.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fetches the store list off the main thread and fills the country spinner on the main thread.
     */
    private void storeTask() {
        new CoroutineAsyncTask<Void, Void, ArrayList<Stores>>("storeTask") {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ArrayList<Stores> doInBackground(Void... voids) {
                // Clearing first means every run starts empty; if the request fails or returns
                // nothing, the list stays empty and onPostExecute reports an error.
                storeList.clear();
                if (storeList == null || storeList.size() == 0) {
                    try {
                        // A blocking Retrofit call, which is acceptable only because it runs in
                        // doInBackground; any exception is printed and treated as an empty result.
                        Response<List<Stores>> response = ApiServiceFactory.evrorexMagServices().getStores().execute();
                        List<Stores> list = response.body();
                        if (list != null && list.size() > 0) {
                            storeList = new ArrayList<>(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return storeList;
            }

            @Override
            public void onPostExecute(ArrayList<Stores> storesMutableList) {
                if (storesMutableList != null && storesMutableList.size() > 0) {
                    int count = 0;
                    List<String> dropdownList = new ArrayList<>();
                    if (storeList != null && storeList.size() > 0) {
                        for (Stores store : storeList) {
                            if (store.getCountry_code().equalsIgnoreCase(selectedCountryCode)) {
                                count = storeList.indexOf(store);
                            }
                            dropdownList.add(store.getStore_name());
                        }
                    }

                    if (dropdownList.size() > 0 && getActivity() != null) {
                        countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview, dropdownList);
                        countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_textview);
                        spinner.setAdapter(countryAdapter);
                        spinner.setSelection(count);

                        // Maps the chosen position back to storeList, which works only because
                        // dropdownList was filled from the same list in the same order.
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                selectedCountryCode = storeList.get(position).getCountry_code();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                    layOthrProgress.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    if (iLoginCallBack != null) {
                        iLoginCallBack.showErrorMessage("");
                    }
                }
            }
        }.execute();
    }

    /**
     * Checks, in order, empty email, empty name, empty password, and a password shorter than 4
     * characters, showing only the first failure. For example, the password abc gives
     * password_validation. The name is not trimmed, so spaces alone pass.
     */
    private boolean isValidFields() {
        if (edtOthrEmail.getText().toString().isEmpty()) {
            if (iLoginCallBack != null) {
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            }
            return false;
        } else if (edtOthrName.getText().toString().isEmpty()) {
            if (iLoginCallBack != null) {
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.name_cannotbe_empty));
            }
            return false;
        } else if (edtOthrPwd.getText().toString().isEmpty()) {
            if (iLoginCallBack != null) {
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.password_cannotbe_empty));
            }
            return false;
        } else if (edtOthrPwd.getText().toString().length() < 4) {
            if (iLoginCallBack != null) {
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.password_validation));
            }
            return false;
        }
        return true;
    }

    /**
     * Runs field validation, then email format, then requires a country code. Email and password
     * are trimmed and passed through StringUtils.encodeString, while the name is sent exactly as
     * typed.
     */
    private void registerAccount() {
        hideKeyboard();
        boolean isValid = isValidFields();
        if (isValid) {
            if (isValidEmail(edtOthrEmail.getText().toString())) {
                if (selectedCountryCode != null && !selectedCountryCode.equalsIgnoreCase("")) {
                    LoginDetailsNew loginDetails = new LoginDetailsNew();
                    loginDetails.setEmail(StringUtils.encodeString(edtOthrEmail.getText().toString().trim()));
                    loginDetails.setName(edtOthrName.getText().toString());
                    loginDetails.setPassword(StringUtils.encodeString(edtOthrPwd.getText().toString().trim()));
                    loginDetails.setDev("android");
                    loginDetails.setType("4");
                    if (selectedCountryCode != null && !selectedCountryCode.equalsIgnoreCase(""))
                        loginDetails.setCountry_code(selectedCountryCode);
                    createAccount(loginDetails);
                } else {
                    if (iLoginCallBack != null) {
                        iLoginCallBack.showErrorMessage("");
                    }
                }
            } else {
                if (iLoginCallBack != null) {
                    iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_emailid));
                }
            }
        }
    }

    /**
     * Sends the mobile number, trimmed email, untrimmed name, and stored country and user id. The
     * task answers through isEmailExists, isNewEmail or isEmailVerificationFailed.
     */
    private void regAccount() {
        if (iLoginCallBack != null) {
            iLoginCallBack.displayProgress();
        }
        UpdateEmailTask updateEmailTask = new UpdateEmailTask("UpdateEmailTask");
        updateEmailTask.setParams(UserRegFragment.this, getActivity(), mobileNumber, edtEmail.getText().toString().trim(), edtName.getText().toString(), userDetails.getCountry_Code(), cleverTapId, userDetails.getUserID());
        updateEmailTask.execute();
    }

    /**
     * The trimmed password goes through StringUtils.encryptString here, unlike the encodeString
     * used for registration. The task answers through isLoginSuccess or isLoginFailed.
     */
    private void logAccount() {
        if (iLoginCallBack != null) {
            iLoginCallBack.displayProgress();
        }
        VerifyPasswordTask verifyPasswordTask = new VerifyPasswordTask("VerifyPasswordTask");
        verifyPasswordTask.setParams(UserRegFragment.this, getActivity(), userDetails.getUserID(), mobileNumber, edtEmail.getText().toString().trim(),
                StringUtils.encryptString(edtPassword.getText().toString().trim()), userDetails.getCountry_Code(), cleverTapId);
        verifyPasswordTask.execute();
    }

    /**
     * Reverses isEmailExists: it unlocks the email, shows the name and create button, hides the
     * password step, and clears the typed password so it does not carry over.
     */
    public void hasToPrevPage() {
        txtTitle.setText(getResources().getString(R.string.almost_there));
        edtName.setVisibility(View.VISIBLE);
        edtEmail.setEnabled(true);
        edtEmail.setFocusable(true);
        edtEmail.setFocusableInTouchMode(true);
        edtEmail.requestFocus();
        edtPassword.setHint(getResources().getString(R.string.enter_existing_password));
        txtDesc.setVisibility(View.VISIBLE);
        txtDesc.setText(getResources().getString(R.string.finish_create_account));
        btnCreate.setVisibility(View.VISIBLE);
        layoutPassword.setVisibility(View.GONE);
        edtPassword.setText("");
        txtExists.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.GONE);
    }

    @Override
    public void isEmailExists(OtpVerify verify) {
        try {
            txtTitle.setText(getResources().getString(R.string.welcome_back));
            edtName.setVisibility(View.GONE);
            edtEmail.setEnabled(false);
            edtEmail.setFocusable(false);
            edtPassword.setHint(getResources().getString(R.string.enter_existing_password));
            txtDesc.setVisibility(View.GONE);
            btnCreate.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.VISIBLE);
            txtExists.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);

            if (iLoginCallBack != null) {
                iLoginCallBack.dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new email saves the returned record as a registration, with isForNew true and 7 stored as
     * is_fb_usr.
     */
    @Override
    public void isNewEmail(OtpVerify verify) {
        if (iLoginCallBack != null) {
            saveUSRRecord(verify, false, true, "7");
        }
    }

    @Override
    public void isEmailVerificationFailed(String errorMsg) {
        if (iLoginCallBack != null) {
            iLoginCallBack.showErrorMessage(errorMsg);
        }
    }

    /**
     * A verified password saves the record as a login, with isForNew false and 5 stored as
     * is_fb_usr.
     */
    @Override
    public void isLoginSuccess(OtpVerify verify) {
        if (iLoginCallBack != null) {
            saveUSRRecord(verify, true, false, "5");
        }
    }

    @Override
    public void isLoginFailed(String errorMsg) {
        if (iLoginCallBack != null) {
            iLoginCallBack.showErrorMessage(errorMsg);
        }
    }

    /**
     * Tells the host about success with no OtpVerify and with the task's isInvalidPwd flag.
     */
    @Override
    public void onLoginTaskSuccess(boolean isInvalidPwd) {
        if (iLoginCallBack != null) {
            iLoginCallBack.onRegSuccess(null, isInvalidPwd, false);
        }
    }

    @Override
    public void onLoginTaskFailed(String errorMsg) {
        if (iLoginCallBack != null) {
            iLoginCallBack.showErrorMessage(errorMsg);
        }
    }

    /**
     * Passes the task's details straight to the host's email preferences screen.
     */
    @Override
    public void showEmailPreferences(LoginDetailsNew loginDetails, UserNew userNew) {
        if (iLoginCallBack != null) {
            iLoginCallBack.showEmailPreferencesOthrCntry(loginDetails, userNew);
        }
    }

    /**
     * Required by LoginTask.ILoginTask; this screen takes no action on these three events.
     */
    @Override
    public void onUserAccessWithoutPassLogin(String userId) {

    }

    @Override
    public void showEmailPopupForFB() {

    }

    @Override
    public void onUserAccessWithEmailLink(String userId, String login_token) {

    }

    /**
     * Saves the token, then decrypts uuid, user id and email with the login key and writes them,
     * with age settings, to the user table. Any exception is printed and swallowed, and every step
     * after the failure is skipped, including the host notification.
     */
    private void saveUSRRecord(OtpVerify verify, boolean isInvalidPwd, boolean isForNew, String isFBUsr) {
        try {
            // The token goes to the usersync preferences only when it is present and non-empty;
            // commit writes it synchronously before continuing.
            if (verify != null && verify.getToken() != null && !verify.getToken().equalsIgnoreCase("")) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("usersync", Context.MODE_PRIVATE).edit();
                editor.putString("MGZ_TKN", verify.getToken());
                editor.commit();
            }
            String uuid = cryptLib.decrypt(verify.getUuid(), Values.getInstance().loginKey());
            String userId = cryptLib.decrypt(verify.getUserId(), Values.getInstance().loginKey());
            String emailId = cryptLib.decrypt(verify.getEmail(), Values.getInstance().loginKey());
            ContentValues values = new ContentValues();
            values.put("uuid", uuid);
            values.put("user_id", userId);
            values.put("usr_f_name", "" + verify.getFname());
            values.put("usr_mob", "" + verify.getMob());
            values.put("usr_email", "" + emailId);
            values.put("is_fb_usr", "" + isFBUsr);

            // A missing nickname is stored as an empty string rather than left out of the row.
            if (verify.getNickname() != null) {
                values.put("nick_name", "" + verify.getNickname());
            } else {
                values.put("nick_name", "");
            }

            String age_rating = verify.getAgeRate();
            String age_block = verify.getAgeBlocked();

            if (age_rating == null) age_rating = "";
            if (age_block == null) age_block = "";

            // A non-empty referral age block other than 0 forces age_block to 1, whatever the
            // server sent.
            String referrer_block = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_block", "");
            if (!referrer_block.isEmpty()) {
                if (!referrer_block.equals("0")) {
                    age_block = "1";
                }
            }

            // A rating that is empty, 0 or -1 is ignored. Otherwise the raw value goes to
            // parental_age, 4 becomes 3, and it is written only when no referrer rating exists or
            // it is strictly lower. Server 4 with referrer 3 stores parental_age 4, but 3 < 3
            // fails, so nothing is written; server 2 with referrer 3 writes 2 and sets the
            // parental control flag.
            if (!age_rating.isEmpty()) {
                if (!age_rating.equals("0") && !age_rating.equals("-1")) {
                    UserPrefs.getInstance(getActivity()).putStringValue("parental_age", age_rating);
                    if (age_rating.equals("4")) age_rating = "3";
                    String referrer_rating = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer_age_rating", "");
                    if (referrer_rating.equals("") || AppUtils.parseIntSafe(age_rating) < AppUtils.parseIntSafe(referrer_rating)) {
                        values.put("age_rating", age_rating);
                        UserPrefs.getInstance(getActivity()).setBoolean("selected_parental_control", true);
                    }
                }
            }

            // age_block is written unless it is empty or -1, so a value of 0 is still stored.
            if (!age_block.isEmpty()) {
                if (!age_block.equals("-1")) {
                    values.put("age_block", age_block);
                }
            }

            // Guest and placeholder values in UserPrefs are reset before the real user is saved to
            // the database and the host is told.
            UserPrefs.getInstance(getActivity()).putStringValue("uid", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("uuid", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("email", "");
            UserPrefs.getInstance(getActivity()).putStringValue("isNewUser", "0");
            UserPrefs.getInstance(getActivity()).putStringValue("guest_purchase", "0");
            Analytics.setUserId(userId);
            evrorexDBHelper.saveUserDetails(values);
            iLoginCallBack.onRegSuccess(verify, isInvalidPwd, isForNew);
            // isForNew picks a registration event (Type Mobile) or a login event (Type Email);
            // both are logged only after the host has been notified.
            if (isForNew) {
                HashMap<String, Object> eventRegMap = new HashMap<>();
                eventRegMap.put("OS", "Android");
                eventRegMap.put("Action", "Success");
                eventRegMap.put("Type", "Mobile");
                AppUtils.trackRegistration(getActivity(), eventRegMap, userId, emailId);
                new AppsFlyerTracker(getContext()).logRegistration(eventRegMap);
            } else {
                HashMap<String, Object> eventLoginMap = new HashMap<>();
                eventLoginMap.put("OS", "Android");
                eventLoginMap.put("Action", "Success");
                eventLoginMap.put("Type", "Email");
                AppUtils.trackLogin(getActivity(), eventLoginMap, userId, emailId);
                new AppsFlyerTracker(getContext()).logLogin(eventLoginMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ILoginCallBack; otherwise this cast throws when the
        // fragment attaches.
        iLoginCallBack = (ILoginCallBack) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes task callbacks that arrive after detaching skip their UI
        // calls through the null checks.
        iLoginCallBack = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
