/*
 * Login screen for email and password sign-in, also offering Facebook, Twitter, Google, email OTP,
 * forgot-password and dismiss actions that are only handed to the host activity through
 * ILoginCallBack. onCreateView reads the country and email arguments, opens the database and loads
 * the stored user details and CleverTap ID, then wires the views and listeners. An email login is
 * checked field by field, its email is added to a comma-separated list in the "AutoEmail"
 * preferences, and a LoginTask is started with this fragment as its listener. The task reports
 * back through the ILoginTask methods, and success or failure is passed on to the host; the saved
 * email list feeds the autocomplete on the email field.
 */
package com.talvarex.evrorex.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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

import androidx.fragment.app.Fragment;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.tasks.LoginTask;
import com.talvarex.evrorex.loginnew.model.LoginDetailsNew;
import com.talvarex.evrorex.loginnew.model.UserNew;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import app.crypto.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.tier.UrlConfig;

import app.database.MagazineDatabase;

/**
 * Acts as the LoginTask listener as well as the screen, so the task's results arrive in the
 * override methods near the end of the class.
 */
public class LoginFragment extends Fragment implements LoginTask.ILoginTask{
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_PARAM1 = "user_country";
    private static final String ARG_PARAM2 = "user_email";

    /**
     * countryCode and email come from the arguments and may stay null when none were set;
     * cleverTapId stays null if the lookup in getCleverTapId throws.
     */
    private String countryCode, email, cleverTapId;

    private View view;
    private AutoCompleteTextView edtLoginEmail;
    private EditText edtLoginPwd;
    private LinearLayout btnLogFb, btnLogTwitter, btnGoogleLogin, layoutParent, clickHereOtp, login_social_layouts;
    private Button btnLoginEmail;
    private TextView txtForgotPwd, txtTermsPrivacy, title;
    private CheckBox isTermsAccepted;
    private ImageView imgDismiss;
    private UserDetails userDetails;
    private MagazineDatabase evrorexDBHelper;
    /**
     * Set in onAttach and cleared in onDetach, so every use checks for null and quietly does
     * nothing once the fragment is detached.
     */
    private ILoginCallBack iLoginCallBack;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * Use this factory so the country and email survive fragment re-creation as arguments rather
     * than as fields.
     */
    public static LoginFragment newInstance(String user_country, String userEmail) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, user_country);
        args.putString(ARG_PARAM2, userEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ILoginCallBack; any other host makes this cast throw a
        // ClassCastException when the fragment attaches.
        iLoginCallBack = (ILoginCallBack) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_login, container, false);

        // With no arguments both fields stay null; null countryCode then takes the else branch in
        // init, and setText(null) leaves the email field empty.
        if (getArguments() != null) {
            countryCode = getArguments().getString(ARG_PARAM1);
            email = getArguments().getString(ARG_PARAM2);
        }

        // initDB runs before init so that userDetails and cleverTapId are already loaded before
        // any click handler wired in init can start a login with them.
        initDB();
        init();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginCallBack != null)
            iLoginCallBack = null;

    }

    /**
     * The text is appended first, so the spans cover from startPos to the new end; for example,
     * with a 13-character builder and a 20-character link, both spans cover 13 to 33.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as " and ", from joining the link.
     */
    private void addClickableText(SpannableStringBuilder spannableStringBuilder, int startPos, String text) {
        spannableStringBuilder.append(text);
        MyClickableSpan clickableSpan = new MyClickableSpan(text);
        spannableStringBuilder.setSpan(clickableSpan, startPos, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#67B1FF"));
        spannableStringBuilder.setSpan(foregroundColorSpan, startPos, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Any exception is only printed, leaving cleverTapId null, and that null is passed on to
     * LoginTask unchanged.
     */
    private void getCleverTapId(){
        try {
            cleverTapId = CleverTapAPI.getDefaultInstance(getActivity()).getCleverTapID();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the root view's window token, so it needs onCreateView to have run and an attached
     * activity.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void init(){
        edtLoginEmail = view.findViewById(R.id.edt_log_email);
        edtLoginPwd = view.findViewById(R.id.edt_log_password);
        btnLoginEmail = view.findViewById(R.id.btn_email_login);
        txtForgotPwd = view.findViewById(R.id.txt_forgot_password);
        txtForgotPwd.setVisibility(View.VISIBLE);
        btnLogFb = view.findViewById(R.id.layout_fb_login);
        btnLogTwitter = view.findViewById(R.id.layout_login_twitter);
        btnGoogleLogin = view.findViewById(R.id.layout_google_login);
        layoutParent = view.findViewById(R.id.parent_layout);
        clickHereOtp = view.findViewById(R.id.click_here_otp);
        txtTermsPrivacy = view.findViewById(R.id.txt_terms_and_conditions);
        isTermsAccepted = view.findViewById(R.id.isTermsAccepted);
        login_social_layouts = view.findViewById(R.id.login_social_layouts);
        title = view.findViewById(R.id.title);

        // Only a non-null code other than "IN" (any case) hides the title and the social login
        // row; a null code keeps them visible, as "IN" does.
        if(countryCode != null && !countryCode.equalsIgnoreCase("IN")){
            title.setVisibility(View.GONE);
            login_social_layouts.setVisibility(View.GONE);
            edtLoginEmail.setText(email);
            if (getActivity() != null) {
                HashMap<String, String> prop = new HashMap<>();
                prop.put("OS", "Android");
                prop.put("Page", "E - Email Login Page");
                AppUtils.trackPageView(getActivity(), prop);
            }
        } else {
            edtLoginEmail.setText(email);
            if (getActivity() != null) {
                HashMap<String, String> prop = new HashMap<>();
                prop.put("OS", "Android");
                prop.put("Page", "M - Email Login Page");
                AppUtils.trackPageView(getActivity(), prop);
            }
        }

        imgDismiss = view.findViewById(R.id.dismiss);
        // Tracking depends on countryCode, but the login itself always runs.
        btnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty codes record no event. This test is case-sensitive, unlike the one
                // in the layout branch above, so "in" is recorded with the "E" labels.
                if (countryCode != null && !TextUtils.isEmpty(countryCode)) {
                    if (countryCode.equals("IN")) {
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("OS", "Android");
                        prop.put("Engagement", "M - Email Login");
                        prop.put("Page", "Login page");
                        AppUtils.trackEngagement(getActivity(), prop);
                    } else {
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("OS", "Android");
                        prop.put("Engagement", "E - Email Login");
                        prop.put("Page", "Login page");
                        AppUtils.trackEngagement(getActivity(), prop);
                    }
                }
                performEmailLogin();

            }
        });

        // A RuntimeException thrown by the host while dismissing is reported rather than crashing
        // the click.
        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (iLoginCallBack != null)
                        iLoginCallBack.dismissFragment();
                }catch (RuntimeException e) {
                    ErrorReporter.logException(e);
                }
            }
        });

        // The event always uses the "M" label, whatever the country.
        btnLogFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> prop = new HashMap<>();
                prop.put("OS", "Android");
                prop.put("Engagement", "M - Email Facebook");
                prop.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), prop);

                if (iLoginCallBack != null)
                    iLoginCallBack.performFBLogin();

            }
        });

        // Unlike Facebook and Twitter, the Google button records no engagement event.
        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iLoginCallBack != null)
                    iLoginCallBack.performGoogleLogin();
            }
        });

        btnLogTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, String> prop = new HashMap<>();
                prop.put("OS", "Android");
                prop.put("Engagement", "M - Email Twitter");
                prop.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), prop);

                if (iLoginCallBack != null)
                    iLoginCallBack.performTwitterLogin();
            }
        });

        // Passes whatever is typed, even an empty or malformed email; checking it is left to the
        // host.
        txtForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iLoginCallBack != null)
                    iLoginCallBack.showForgotPasswordFragment(edtLoginEmail.getText().toString());
            }
        });

        // Records the event first, then only hands the email and countryCode to the host when the
        // email passes AppUtils.isValidEmail, and otherwise shows the invalid-email message.
        clickHereOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryCode != null && !TextUtils.isEmpty(countryCode)) {
                    if (countryCode.equals("IN")) {
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("OS", "Android");
                        prop.put("Engagement", "M - Email Otp");
                        prop.put("Page", "Login page");
                        AppUtils.trackEngagement(getActivity(), prop);
                    } else {
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("OS", "Android");
                        prop.put("Engagement", "E - Email Otp");
                        prop.put("Page", "Login page");
                        AppUtils.trackEngagement(getActivity(), prop);
                    }
                }
                if(AppUtils.isValidEmail((edtLoginEmail.getText().toString()))) {
                    if (iLoginCallBack != null)
                        iLoginCallBack.performOtpEmailLogin(edtLoginEmail.getText().toString(), countryCode);
                } else{
                    showDisplayMessage(getResources().getString(R.string.invalid_email));
                }
            }
        });

        // Builds the by_sign_up text, a space, the terms link, " and ", and the privacy link; each
        // startPos is taken just before its link is appended. With a 12-character prefix, the
        // terms link starts at 13.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        String text1 = getActivity().getResources().getString(R.string.by_sign_up);
        spannableStringBuilder.append(text1+" ");
        int startPos = spannableStringBuilder.length();
        String text3 = getActivity().getResources().getString(R.string.terms_and_conditions);
        addClickableText(spannableStringBuilder, startPos, text3);
        spannableStringBuilder.append(" and ");
        startPos = spannableStringBuilder.length();
        String text4 = getActivity().getResources().getString(R.string.privacy_policy);
        addClickableText(spannableStringBuilder, startPos, text4);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        txtTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsPrivacy.setText(spannableStringBuilder);

        // The editor is kept in a field because performEmailLogin writes the updated email list
        // through it.
        pref = getActivity().getSharedPreferences("AutoEmail", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Previously used emails, comma separated, offered as suggestions
        String storedEmails = pref.getString("email", null);
        // Only a non-empty list gets an adapter; a threshold of 1 shows suggestions after the
        // first typed character.
        if(storedEmails != null && !storedEmails.equalsIgnoreCase("")) {
            List<String> items = Arrays.asList(storedEmails.split(","));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);
            edtLoginEmail.setThreshold(1);
            edtLoginEmail.setAdapter(adapter);
            edtLoginEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
                {
                    // Choosing a suggestion fills the password field with the UserPrefs string
                    // stored under that email, or an empty string when there is none.
                    edtLoginPwd.setText( UserPrefs.getInstance(getActivity()).getStringOrEmpty(adapter.getItem(pos)));
                }
            });
        }
    }

    /**
     * The database stays open in a field because the same helper is handed to LoginTask.
     */
    private void initDB() {
        evrorexDBHelper = new MagazineDatabase(getActivity());
        evrorexDBHelper.openDatabase();
        userDetails = evrorexDBHelper.getUserDetails();

        getCleverTapId();
    }

    /**
     * Email is checked before password, so only the first empty field is reported; whitespace-only
     * input counts as non-empty and passes.
     */
    private boolean isValidLoginFields() {
        if (edtLoginEmail.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        } else if (edtLoginPwd.getText().toString().isEmpty()) {
            showDisplayMessage(getResources().getString(R.string.password_cannotbe_empty));
            return false;
        } else {
            return true;
        }
    }

    /**
     * After the empty-field checks the email must also pass AppUtils.isValidEmail. Email and
     * password go through StringUtils.encode, and the country code comes from the stored
     * userDetails rather than the fragment argument.
     */
    private void performEmailLogin() {
        hideKeyboard();
        if (isValidLoginFields()) {
            LoginDetailsNew loginDetails = new LoginDetailsNew();
            if(AppUtils.isValidEmail(edtLoginEmail.getText().toString())) {
                loginDetails.setEmail(StringUtils.encode(edtLoginEmail.getText().toString()));
                loginDetails.setPassword(StringUtils.encode(edtLoginPwd.getText().toString()));
                loginDetails.setCountry_code(userDetails.getCountry_Code());
                loginDetails.setType("5");
                loginDetails.setDev("android");
                // The connectivity check comes before the email is saved, so an offline attempt
                // leaves the saved list unchanged.
                if (AppUtils.hasActiveTransport(getActivity())) {
                    // Remember this email for autocomplete on later logins
                    String newString= pref.getString("email", null);
                    if(newString != null && !newString.equalsIgnoreCase("")) {
                        // Appends only when the stored list does not already hold the trimmed
                        // email, so repeat logins do not grow the list.
                        if(!Arrays.asList(newString.split(",")).contains(edtLoginEmail.getText().toString().trim())) {
                            newString = newString + "," + edtLoginEmail.getText().toString().trim();
                        }
                    }else{
                        newString = edtLoginEmail.getText().toString().trim();
                    }
                    editor.putString("email", newString);
                    // commit writes synchronously, so the list is on disk before the task starts.
                    editor.commit();
                    signInAccountWithPassword(loginDetails);
                } else {
                    showDisplayMessage(getResources().getString(R.string.no_internet));
                }
            } else {
                showDisplayMessage(getResources().getString(R.string.invalid_email));
            }
        }
    }

    private void showDisplayMessage(String message) {
        if (iLoginCallBack != null)
            iLoginCallBack.showErrorMessage(message);
    }

    /**
     * Connectivity is checked again; if it was lost since performEmailLogin checked, no progress
     * is shown and no task starts, with no message.
     */
    private void signInAccountWithPassword(LoginDetailsNew loginDetails) {
        if (AppUtils.hasActiveTransport(getActivity())) {

            if (iLoginCallBack != null)
                iLoginCallBack.displayProgress();

            LoginTask loginTask = new LoginTask("LoginTask");
            // Passing this makes the fragment the receiver of the task's callbacks.
            loginTask.setLoginParams(this, getActivity(), evrorexDBHelper, userDetails, loginDetails, cleverTapId);
            loginTask.execute();
        }
    }

    /**
     * These ILoginTask callbacks are not needed by password login here, so they are empty.
     */
    @Override
    public void showEmailPreferences(LoginDetailsNew loginDetails, UserNew userDetail) {}

    @Override
    public void onLoginTaskSuccess(boolean isLoginSuccess) {
        if (iLoginCallBack != null)
            iLoginCallBack.onLoginSuccess(isLoginSuccess);
    }

    @Override
    public void onLoginTaskFailed(String message) {
        if (iLoginCallBack != null)
            iLoginCallBack.showErrorMessage(message);
    }

    @Override
    public void onUserAccessWithoutPassLogin(String emailId) {}

    @Override
    public void showEmailPopupForFB() {}

    @Override
    public void onUserAccessWithEmailLink(String emailId, String activateAccountKey) {

    }

    /**
     * Holds its own link text so one class can serve both links.
     */
    private class MyClickableSpan extends ClickableSpan {
        String text;

        MyClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            // A case-insensitive match with the privacy_policy string opens the privacy URL; any
            // other text opens the terms URL.
            if (text.equalsIgnoreCase(getActivity().getResources().getString(R.string.privacy_policy))) {
                String url = UrlConfig.links.getPrivacyPolicyUrl();
                Intent intent = new Intent(getActivity(), WebPageActivity.class)
                        .putExtra("url", url);
                startActivity(intent);
            } else {
                String url = UrlConfig.links.getTermsUrl();
                Intent intent = new Intent(getActivity(), WebPageActivity.class)
                        .putExtra("url", url);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    }

}
