/*
 * Shows a sign-up screen where the user enters a mobile number or an email and must tick a terms
 * box before any action goes on. Each action is handed to the host activity through
 * ILoginCallBack: sending an OTP, checking an email, opening login, showing errors or dismissing.
 * onAttach casts the host to that interface and registers the launcher that receives a phone
 * number picked from the Google Identity hint dialog, which fills the mobile field. onCreateView
 * reads the newInstance arguments, opens the local database for user details and app config, and
 * then init binds views, picks which blocks show and wires the click handlers. The database is
 * closed in onDestroyView and the callback is cleared in onDetach, which is why every handler
 * checks it for null.
 */
package com.talvarex.evrorex.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.tier.UrlConfig;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MobileNumberFragment extends Fragment {
    private static final String ARG_IS_ISSUE = "is_issue";
    private static final String ARG_ISSUE_URL = "issue_url";
    private static final String ARG_MAG_NAME = "mag_name";
    private static final String ARG_MAG_GOLD = "mag_gold";
    /**
     * Root view inflated in onCreateView; init and hideKeyboard reach widgets and the window token
     * through it, so both must run after inflation.
     */
    private View view;
    private LinearLayout layGold,layNonGold;
    private RelativeLayout imgMagGold;
    /**
     * Boxed flag read from the arguments; init unboxes it in an if, so onCreateView must set it
     * before init runs.
     */
    private Boolean isIssue;
    /**
     * magGold is compared case-insensitively with "0": that value selects the subscribe text and
     * hides the gold logo, while null or any other value keeps the gold variant.
     */
    private String currentIssueUrl, magazineName, magGold;
    private TextView txtMagName;

    private EditText edtMobileNumber;
    private EditText edtEmail;
    private Button btnContinue;
    private Button btnContinueEmail;
    private LinearLayout layLogin,emailLayout,termsLayout;
    private ImageView imgIssue;
    private ImageLoader imageLoader;
    private MagazineDatabase evrorexDBHelper;
    private int RESOLVE_HINT = 2;
    private TextView txtEdtLogMail,txtEdtLogMob;
    private View lay_mobile_num;
    private TextView txtMagCount;
    private ImageView imgBack;
    /**
     * Host activity cast in onAttach and set to null in onDetach; each use below is null-checked,
     * so a click arriving after detach does nothing.
     */
    private ILoginCallBack iLoginCallBack;
    private UserDetails userDetails;
    private CheckBox isTermsAccepted;
    private TextView txtTermsPrivacy;
    private String mVerificationId = "";

    /**
     * Registered in onAttach and launched from getHintPhoneNumber; its result callback writes the
     * chosen number into edtMobileNumber.
     */
    private ActivityResultLauncher<IntentSenderRequest> hintResult;

    /**
     * len must be the builder length before the append, so both spans cover exactly the appended
     * text: with 14 chars already present and a 20-char text, the spans run from 14 to 34. The
     * click span opens a page, and the colour span tints the text because MyClickableSpan only
     * sets the underline.
     */
    private void addClickableText(SpannableStringBuilder sp, int len, String text) {
        int length = len;
        sp.append(text);

        sp.setSpan(new MyClickableSpan(text), length, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), length, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Requests a pending intent for the system phone number picker and launches it through
     * hintResult; the number comes back asynchronously in the onAttach callback. A failed request
     * is only logged, so the user simply types the number.
     */
    private void getHintPhoneNumber() {
        GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();
        Identity.getSignInClient(getActivity()).getPhoneNumberHintIntent(request)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<PendingIntent>() {
                    @Override
                    public void onSuccess(PendingIntent result) {
                        try {
                            IntentSender intentSender = result.getIntentSender();
                            // Launch errors are caught and printed, leaving the mobile field empty
                            // and editable.
                            hintResult.launch(new IntentSenderRequest.Builder(intentSender).build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Handle exception
                        Log.i("Failure occurred", "Failure getting phone number");
                    }
                });
    }

    /**
     * Uses the root view's window token, so it works whichever field has focus; it needs the
     * fragment attached because it calls getActivity().
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs from onCreateView after initDB, since it reads userDetails and evrorexDBHelper, and
     * after onCreate, since it uses imageLoader.
     */
    private void init() {
        layGold = (LinearLayout) view.findViewById(R.id.lay_gold);
        layNonGold = (LinearLayout) view.findViewById(R.id.lay_non_gold);

        txtEdtLogMail = (TextView) view.findViewById(R.id.edt_log_mail);
        txtEdtLogMob = (TextView) view.findViewById(R.id.edt_log_mob);
        lay_mobile_num = (View) view.findViewById(R.id.lay_mobile_num);
        emailLayout= view.findViewById(R.id.email_layout);
        edtMobileNumber = (EditText) view.findViewById(R.id.edtMobileNumber);
        edtEmail = (EditText) view.findViewById(R.id.edt_login_email);
        btnContinue = (Button) view.findViewById(R.id.btn_continue);
        btnContinueEmail=(Button) view.findViewById(R.id.btn_continue_email);
        layLogin = (LinearLayout) view.findViewById(R.id.lay_login);
        imgIssue = (ImageView) view.findViewById(R.id.img_issue);
        txtMagName = (TextView) view.findViewById(R.id.txt_mag_name);
        txtMagCount = (TextView) view.findViewById(R.id.txt_mag_count_lay_gold);
        imgBack = (ImageView) view.findViewById(R.id.img_user_exists_dismiss);
        imgMagGold = (RelativeLayout) view.findViewById(R.id.mag_gold_logo);
		txtTermsPrivacy = (TextView) view.findViewById(R.id.txt_terms_and_conditions);
		isTermsAccepted = (CheckBox) view.findViewById(R.id.isTermsAccepted);
        termsLayout= view.findViewById(R.id.termsLayout);
        // A guest purchase user with a stored guest email starts in email mode with that email
        // prefilled, instead of the default mobile entry.
        if(AppUtils.isGuestPurchaseUser(getContext(),userDetails) && !UserPrefs.getInstance(getContext()).getStringWithDefault("guest_user_email","").isEmpty()){
            emailLayout.setVisibility(View.VISIBLE);
            txtEdtLogMail.setVisibility(View.GONE);
            layLogin.setVisibility(View.VISIBLE);
            txtEdtLogMob.setVisibility(View.VISIBLE);
            txtTermsPrivacy.setVisibility(View.VISIBLE);
            lay_mobile_num.setVisibility(View.GONE);
            edtEmail.setText(UserPrefs.getInstance(getContext()).getStringWithDefault("guest_user_email",""));
        }

        // Issue mode shows the non-gold block; the gold block shows only when no issue was passed.
        if (isIssue) {
            layGold.setVisibility(View.GONE);
            layNonGold.setVisibility(View.VISIBLE);
            if(magGold!=null && magGold.equalsIgnoreCase("0")){
                imgMagGold.setVisibility(View.GONE);
                String subscribeStr = getResources().getString(R.string.subscribe_to);
                String enjoyReadingStr = getResources().getString(R.string.enjoy_reading);
                // Wraps the magazine name in a font colour tag so Html.fromHtml renders it
                // highlighted between the two localized strings.
                String mag_name = subscribeStr + "<font color=#f9cb2d>" + magazineName + "</font>" + enjoyReadingStr;
                Spanned sp;

                // The flags overload of Html.fromHtml exists only from Android N, so older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sp = Html.fromHtml(mag_name, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    sp = Html.fromHtml(mag_name);
                }

                txtMagName.setText(sp);
            }else{
                imgMagGold.setVisibility(View.VISIBLE);
            }
        } else {
            layGold.setVisibility(View.VISIBLE);
            layNonGold.setVisibility(View.GONE);
        }

        // Checks run in a fixed order and stop at the first failure with a single error: network,
        // non-empty number, terms accepted, number format; only when all pass is sendOTP called.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!=null){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement","M - Continue");
                    map.put("Page","Login page");
                    AppUtils.trackEngagement(getActivity(),map);
                }
                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (!edtMobileNumber.getText().toString().isEmpty()) {
                        if(isTermsAccepted.isChecked()){
                            if (isValidMobile(edtMobileNumber.getText().toString())) {
                                sendOTP();
                            } else {
                                if (iLoginCallBack != null)
                                    iLoginCallBack.showErrorMessage(getResources().getString(R.string.mobile_number_invalid));
                            }
                        }else{
                            if (iLoginCallBack != null)
                                iLoginCallBack.showErrorMessage(getResources().getString(R.string.accept_terms));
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

        // Email checks run in order: non-empty (isValidLoginFields shows its own error), email
        // format, terms, then network, before the host is asked whether the email exists.
        btnContinueEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidLoginFields()) {
                    if (AppUtils.isValidEmail(edtEmail.getText().toString())) {
                        if(isTermsAccepted.isChecked()){
                            if (AppUtils.hasActiveTransport(getContext())) {
                                if (iLoginCallBack != null)
                                    iLoginCallBack.checkEmailExistsOrNot(edtEmail.getText().toString(),true);
                            } else {
                                if (iLoginCallBack != null)
                                    iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                            }
                        }else{
                            if (iLoginCallBack != null)
                                iLoginCallBack.showErrorMessage(getResources().getString(R.string.accept_terms));
                        }

                    } else {
                        if (iLoginCallBack != null)
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_email));
                    }
                }
            }
        });

        // Opening the existing-account login also requires the terms box; the empty string is
        // passed through to the host unchanged.
        layLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!=null){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Engagement","M - Already have an account");
                    map.put("Page","Login page");
                    AppUtils.trackEngagement(getActivity(),map);
                }
                if(isTermsAccepted.isChecked()){
                    if (iLoginCallBack != null)
                        iLoginCallBack.showLoginFragment("");
                }else{
                    if (iLoginCallBack != null)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.accept_terms));
                }
            }
        });

        // Switches to email mode: shows the email block and the switch-to-mobile link, hides the
        // mobile block and clears the email field. Tracking here runs without the activity null
        // check the continue buttons use.
        txtEdtLogMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement","M - Continue with email");
                map.put("Page","Login page");
                AppUtils.trackEngagement(getActivity(),map);
                if(isTermsAccepted.isChecked()){
                    emailLayout.setVisibility(View.VISIBLE);
                    txtEdtLogMail.setVisibility(View.GONE);
                    termsLayout.setVisibility(View.VISIBLE);
                    layLogin.setVisibility(View.VISIBLE);
                    txtEdtLogMob.setVisibility(View.VISIBLE);
                    txtTermsPrivacy.setVisibility(View.VISIBLE);
                    lay_mobile_num.setVisibility(View.GONE);
                    edtEmail.setText("");

                }else{
                    if (iLoginCallBack != null)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.accept_terms));
                }

            }
        });

        // Switches back to mobile mode and opens the phone number hint picker at the same time;
        // unlike email mode it also hides the existing-account link.
        txtEdtLogMob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement","M - Continue with mobile");
                map.put("Page","Login page");
                AppUtils.trackEngagement(getActivity(),map);
                if(isTermsAccepted.isChecked()){
                    getHintPhoneNumber();
                    lay_mobile_num.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    txtEdtLogMail.setVisibility(View.VISIBLE);
                    termsLayout.setVisibility(View.VISIBLE);
                    txtEdtLogMob.setVisibility(View.GONE);
                    layLogin.setVisibility(View.GONE);
                    txtTermsPrivacy.setVisibility(View.VISIBLE);
                    edtEmail.setText("");
                }else {
                    if (iLoginCallBack != null)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.accept_terms));
                }

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iLoginCallBack != null)
                    iLoginCallBack.dismissFragment();
            }
        });

        // Loads the issue cover from the URL passed as an argument.
        imageLoader.loadImageNoFade(currentIssueUrl, imgIssue);

        String Get = getResources().getString(R.string.Get);

        ArrayList<AppConfigModel> appConfigModels = evrorexDBHelper.getAppConfigs();
        // Fallback count shown when the config table has no rows; otherwise the first config row's
        // value replaces it.
        String mags = "10,000";

        if (appConfigModels != null && appConfigModels.size() > 0) {
            mags = appConfigModels.get(0).getMags();
        }

        String Free = getResources().getString(R.string.free);
        String access_to = getResources().getString(R.string.access_to);
        String access_to_both = getResources().getString(R.string.access_to_both);
        String magazines = getResources().getString(R.string.magazines_newspapers);
        String other_mag = getResources().getString(R.string.other_magazines);
        String for_7days = getResources().getString(R.string.for_7_days);
        String subscribeStr = getResources().getString(R.string.subscribe_to);
        String enjoyReadingStr = getResources().getString(R.string.enjoy_reading);

        // The teaser texts fill their format placeholders in order: access_to gets the count,
        // access_to_both gets the magazine name, then the count.
        String teaser = Get + "<b> " + Free + " </b>" +  String.format(access_to, mags) + "<br></br>"+ magazines +"<br></br>"+ for_7days;
        String mag_name = subscribeStr + "<font color=#f9cb2d>" + magazineName + "</font>" + enjoyReadingStr;
        String teaser2 =  Get + "<b> " + Free + " </b>" +  String.format(access_to_both, magazineName,mags) + "<br></br>"+ other_mag;

        Spanned sp;
        // This runs whatever isIssue is, so it sets the final txtMagName text and replaces what
        // the issue branch above set: "0" shows the subscribe text, anything else the two-item
        // teaser.
        if(magGold!=null && magGold.equalsIgnoreCase("0")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sp = Html.fromHtml(mag_name,Html.FROM_HTML_MODE_LEGACY);
            } else {
                sp = Html.fromHtml(mag_name);
            }
            txtMagName.setText(sp);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sp = Html.fromHtml(teaser2,Html.FROM_HTML_MODE_LEGACY);
            } else {
                sp = Html.fromHtml(teaser2);
            }

            txtMagName.setText(sp);
        }
        Spanned sp1;
        // Priority for the count line: guest purchase text first, then the gold offer preference,
        // and the free-access teaser only when neither applies.
        if(AppUtils.isGuestPurchaseUser(getContext(),userDetails)) {
            txtMagCount.setText(getResources().getString(R.string.guest_login_text));
        }else if(UserPrefs.getInstance(getActivity()).getBoolean("gold_offer_user",false)){
            txtMagCount.setText(getResources().getString(R.string.discover_magazines));
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sp1 = Html.fromHtml(teaser,Html.FROM_HTML_MODE_LEGACY);
            } else {
                sp1 = Html.fromHtml(teaser);
            }
            txtMagCount.setText(sp1);
        }

        // Builds the sign-up line as plain text with two clickable parts; LinkMovementMethod is
        // needed or the ClickableSpans would not receive taps.
        SpannableStringBuilder sp2 = new SpannableStringBuilder("");
        sp2.append(getActivity().getResources().getString(R.string.by_sign_up) + " ");

        addClickableText(sp2, sp2.length(), getActivity().getResources().getString(R.string.terms_and_conditions));
        sp2.append(" and ");
        addClickableText(sp2, sp2.length(), getActivity().getResources().getString(R.string.privacy_policy));

        txtTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsPrivacy.setText(sp2);
    }
    /**
     * Opens the database that init reads for user details and app config; onDestroyView closes it,
     * and onCreateView calls this again whenever the view is rebuilt.
     */
    private void initDB() {
        evrorexDBHelper = new MagazineDatabase(getActivity());
        evrorexDBHelper.openDatabase();
        userDetails = evrorexDBHelper.getUserDetails();
    }

    /**
     * Only checks for an empty email and reports that case itself; format is checked separately by
     * the caller.
     */
    private boolean isValidLoginFields() {
        String email = edtEmail.getText().toString();
        if (email.isEmpty()) {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.emailid_cannotbe_empty));
            return false;
        }
        return true;
    }

    /**
     * Pattern.matches must match the whole string, so only a number made entirely of letters is
     * rejected by the pattern; the length must also be 7 to 13. For example "98765" (5 chars)
     * fails and "9876543210" (10 chars) passes.
     */
    private boolean isValidMobile(String mobile) {
        if (Pattern.matches("[a-zA-Z]+", mobile) || mobile.length() <= 6 || mobile.length() > 13) {
            return false;
        }
        return true;
    }
    /**
     * Chooses its target by comparing its own text with the localized privacy policy string; any
     * other text opens the terms page.
     */
    private class MyClickableSpan extends ClickableSpan {

        String text;

        MyClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            if (text.equalsIgnoreCase(getActivity().getResources().getString(R.string.privacy_policy))) {
                String url=UrlConfig.links.getPrivacyPolicyUrl();
                Intent i =new Intent(getActivity(), WebPageActivity.class).putExtra("url",url);
                startActivity(i);
            } else{
                String url=UrlConfig.links.getTermsUrl();
                Intent i =new Intent(getActivity(), WebPageActivity.class).putExtra("url",url);
                startActivity(i);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }

    }

    /**
     * Stores the values in the argument bundle rather than in fields, so onCreateView can read
     * them back after the fragment is recreated.
     */
    public static MobileNumberFragment newInstance(boolean isIssue, String issueUrl, String magName, String magGold) {
        MobileNumberFragment fragment = new MobileNumberFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ISSUE, isIssue);
        args.putString(ARG_ISSUE_URL, issueUrl);
        args.putString(ARG_MAG_NAME, magName);
        args.putString(ARG_MAG_GOLD, magGold);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the keyboard first, then passes the trimmed number to the host, which does the actual
     * OTP sending.
     */
    private void sendOTP() {
        hideKeyboard();

        if (iLoginCallBack != null)
            iLoginCallBack.sendFirebaseOTP(edtMobileNumber.getText().toString().trim(), true);
    }

    private void showDisplayMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when Play services reports SUCCESS; any other status, such as missing or
     * needing an update, gives false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ILoginCallBack, or this cast throws ClassCastException.
        iLoginCallBack = (ILoginCallBack) context;
        // Registered here because the activity result API needs launchers registered before the
        // fragment is created, not when the picker is opened.
        hintResult = this.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            if (result != null) {
                try {
                    SignInClient signInClient = Identity.getSignInClient(getActivity());
                    // Throws when the picker was cancelled or returned nothing; the catch below
                    // swallows it and leaves the field unchanged.
                    String phoneNumber = signInClient.getPhoneNumberFromIntent(result.getData());

                    // Removes every occurrence of "+91" so the field gets the number without that
                    // prefix, and it is then checked by isValidMobile.
                    phoneNumber = phoneNumber.replace("+91","");
                    edtMobileNumber.setText(phoneNumber);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before init loads the cover image in onCreateView.
        imageLoader = new ImageLoader(getActivity());
        if (getActivity()!=null){
            HashMap<String, String> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Page","M - Login Page");
            AppUtils.trackPageView(getActivity(),map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_number, container, false);
        if (getArguments() != null) {
            isIssue = getArguments().getBoolean(ARG_IS_ISSUE);
            currentIssueUrl = getArguments().getString(ARG_ISSUE_URL);
            magazineName = getArguments().getString(ARG_MAG_NAME);
            magGold = getArguments().getString(ARG_MAG_GOLD);
        }
        // initDB must come before init, which reads the user details and config loaded here.
        initDB();
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database the current view used and clears the reference; a rebuilt view opens
        // a new one through initDB.
        if (evrorexDBHelper != null) {
            evrorexDBHelper.close();
            evrorexDBHelper = null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginCallBack != null) {
            iLoginCallBack = null;
        }
    }
}
