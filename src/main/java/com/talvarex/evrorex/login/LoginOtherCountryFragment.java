/*
 * Runs an email sign-in screen, with Facebook and Twitter buttons and a terms-and-privacy line
 * whose two links open in WebPageActivity. All user actions are handed to the host activity
 * through ILoginCallBack, which is cast from the context in onAttach and dropped in onDetach.
 * onCreate opens the "AutoEmail" preferences, then onCreateView binds the views, loads the user
 * record (which may prefill a guest email) and wires listeners. Submitting runs continueEmail,
 * which checks the address and the terms box, adds the address to a saved comma-separated list
 * and, when a network is present, asks the host to check whether the email exists.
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
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.tier.UrlConfig;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.Arrays;
import java.util.HashMap;

public class LoginOtherCountryFragment extends Fragment {

    private EditText edt_login_email;
    private Button btn_continue;
    private LinearLayout btnLoginFB, btnLoginTwitter;
    /**
     * Set from the host activity in onAttach and nulled in onDetach, so every listener checks it
     * for null before calling it.
     */
    private ILoginCallBack iLoginCallBack;
    private ImageView imgBack;
    private Context context;
    private TextView loginDesc,txtTermsPrivacy;
    /**
     * Holds the key "email", a comma-separated list of every address accepted by continueEmail;
     * the editor is kept so continueEmail can write to it directly.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
     private MagazineDatabase evrorexDBHelper;
    private CheckBox isTermsAccepted;
    private UserDetails userDetails;


    /**
     * No arguments bundle is set; the screen's state comes from preferences and the database.
     */
    public static LoginOtherCountryFragment newInstance(){
        LoginOtherCountryFragment fragment = new LoginOtherCountryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host activity does not implement
        // ILoginCallBack.
        iLoginCallBack = (ILoginCallBack) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getActivity().getSharedPreferences("AutoEmail",
                Context.MODE_PRIVATE);
        editor = pref.edit();
        if (getActivity() != null) {
            HashMap<String, String> infoMap = new HashMap<>();
            infoMap.put("OS", "Android");
            infoMap.put("Page", "E - Login Page");
            AppUtils.trackPageView(getActivity(), infoMap);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_other_country,container, false);
        edt_login_email = (EditText) view.findViewById(R.id.edt_login_email);
        btn_continue = (Button) view.findViewById(R.id.btn_continue);
        btnLoginFB = (LinearLayout) view.findViewById(R.id.layout_fb_login);
        btnLoginTwitter = (LinearLayout) view.findViewById(R.id.layout_login_twitter);
        imgBack = (ImageView) view.findViewById(R.id.img_user_exists_dismiss);
        loginDesc = (TextView) view.findViewById(R.id.loginDesc);
        txtTermsPrivacy = (TextView) view.findViewById(R.id.txt_terms_and_conditions);
        isTermsAccepted = (CheckBox) view.findViewById(R.id.isTermsAccepted);

        // Must run after the views are bound, since initDB writes into imgBack, loginDesc and
        // edt_login_email.
        initDB();
        setListeners();
        return view;
    }

    /**
     * For a guest purchase user the back button is hidden, so the screen cannot be dismissed from
     * here, and the description switches to the guest text.
     */
    private void initDB() {
        evrorexDBHelper = new MagazineDatabase(getActivity());
        evrorexDBHelper.openDatabase();
        userDetails = evrorexDBHelper.getUserDetails();
        if (AppUtils.isGuestPurchaseUser(getContext(),userDetails)) {
            imgBack.setVisibility(View.GONE);
            loginDesc.setText(getResources().getString(R.string.guest_login_text));

            // The empty-string default makes a missing key behave like an empty value, so the
            // field is only prefilled when an email was stored.
            if (!UserPrefs.getInstance(getContext()).getStringWithDefault("guest_user_email", "").isEmpty()) {
                edt_login_email.setText(UserPrefs.getInstance(getContext()).getStringWithDefault("guest_user_email", ""));
            }
        }
    }

    private void setListeners() {
        // The keyboard's Go action takes the same path as the continue button; returning true
        // consumes it, while any other action returns false and keeps default handling.
        edt_login_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    continueEmail();
                    return true;
                }
                return false;
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueEmail();
            }
        });

        btnLoginFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("OS", "Android");
                infoMap.put("Engagement", "E - Facebook");
                infoMap.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), infoMap);

                if (iLoginCallBack != null)
                    iLoginCallBack.performFBLogin();
            }
        });
        btnLoginTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("OS", "Android");
                infoMap.put("Engagement", "E - Twitter");
                infoMap.put("Page", "Login page");
                AppUtils.trackEngagement(getActivity(), infoMap);

                if (iLoginCallBack != null)
                    iLoginCallBack.performTwitterLogin();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iLoginCallBack != null)
                    iLoginCallBack.dismissFragment();
            }
        });

        // Builds "<by_sign_up> <terms> and <privacy>", and each link is styled from the builder's
        // length just before its text is appended.
        SpannableStringBuilder builder= new SpannableStringBuilder("");

            builder.append(getActivity().getResources().getString(R.string.by_sign_up) + " ");
        addClickableText(builder, builder.length(), getActivity().getResources().getString(R.string.terms_and_conditions));

        builder.append(" and ");
        addClickableText(builder, builder.length(), getActivity().getResources().getString(R.string.privacy_policy));

        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        txtTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsPrivacy.setText(builder);

    }

    /**
     * builderSize is the start offset of the new text. For example, with 14 characters already
     * present and a 20-character label, both spans cover offsets 14 to 34; EXCLUSIVE_EXCLUSIVE
     * keeps the later " and " outside the link.
     */
    private void addClickableText(SpannableStringBuilder builder, int builderSize, String text){
        builder.append(text);
        builder.setSpan(new MyClickableSpan(text), builderSize, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), builderSize, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Remembers its own label, and the click compares it with the privacy string to choose a URL.
     * Any label that does not match opens the terms page.
     */
    private class MyClickableSpan extends ClickableSpan {
        String text;

        MyClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View textView) {
            if(text.equalsIgnoreCase(getActivity().getResources().getString(R.string.privacy_policy))){
                String privacyURL = UrlConfig.links.getPrivacyPolicyUrl();
                Intent intentPrivacy = new Intent(getActivity(), WebPageActivity.class)
                        .putExtra("url", privacyURL);
                startActivity(intentPrivacy);
            }else {
                String tncURL = UrlConfig.links.getTermsUrl();
                Intent intentTnc = new Intent(getActivity(), WebPageActivity.class).putExtra("url", tncURL);
                startActivity(intentTnc);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            // super is not called, so the default link colour is skipped and the colour comes only
            // from the ForegroundColorSpan added beside this span.
            ds.setUnderlineText(true);
        }
    }


    /**
     * Steps run in order: track the tap, hide the keyboard, reject an empty address, reject an
     * invalid one, require the terms box, save the address, then require a network before asking
     * the host to check the email. Each failure shows an error through the callback and stops
     * there.
     */
    private void continueEmail() {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("OS", "Android");
        infoMap.put("Engagement", "E - Continue");
        infoMap.put("Page", "Login page");
        AppUtils.trackEngagement(getActivity(), infoMap);

        hideKeyboard(edt_login_email);
        if (edt_login_email.getText().toString().isEmpty()) {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.emailid_cannotbe_empty));
        } else if (!AppUtils.isValidEmail(edt_login_email.getText().toString())) {
            if (iLoginCallBack != null)
                iLoginCallBack.showErrorMessage(getResources().getString(R.string.invalid_email));
        } else {
            if (isTermsAccepted.isChecked()) {
                // Keep entered addresses as a comma-separated list
                String getEmail = pref.getString("email", null);
                if (getEmail != null && !getEmail.equalsIgnoreCase("")) {
                    if (!Arrays.asList(getEmail.split(",")).contains(edt_login_email.getText().toString().trim())) {
                        getEmail += ("," + edt_login_email.getText().toString().trim());
                    }
                } else
                    getEmail = edt_login_email.getText().toString().trim();

                editor.putString("email", getEmail);
                // commit writes synchronously, and the address is saved before the network check,
                // so it is kept even when no connection is found.
                editor.commit();

                if (AppUtils.hasActiveTransport(context)) {
                    if (iLoginCallBack != null)
                        iLoginCallBack.checkEmailExistsOrNot(edt_login_email.getText().toString(),true);

                } else {
                    if (iLoginCallBack != null)
                        iLoginCallBack.showErrorMessage(getResources().getString(R.string.no_internet));
                }
            } else {
                if (iLoginCallBack != null)
                    iLoginCallBack.showErrorMessage(getResources().getString(R.string.accept_terms));
            }
        }
    }


    /**
     * Uses the given view's window token to close the soft keyboard before any error message
     * appears.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the callback is cleared, listeners or spans that fire after detach do nothing
        // instead of calling into a detached activity.
        if(iLoginCallBack != null)
            iLoginCallBack = null;
    }

}
