/*
 * Shows an email field, filled from the newInstance argument, and hands a password-reset request
 * to the hosting activity through ILoginCallBack once local checks pass. The host must implement
 * ILoginCallBack, since onAttach casts the context to it. Error messages and back navigation also
 * go to the host, and these calls are skipped once onDetach has cleared the reference.
 */
package com.talvarex.evrorex.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class ForgotPasswordFragment extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "email";

    private ImageView imgBack;
    private Button btnSubmit;
    private EditText edtEmail;

    private ILoginCallBack iLoginCallBack;
    private View view;
    private String email;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the email through the argument Bundle, which the framework keeps when it recreates
     * the fragment, instead of through a constructor.
     */
    public static ForgotPasswordFragment newInstance(String email) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the inflated view's window token, so it only works after onCreateView has run.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Checks run in order: empty text, then email format through AppUtils.isValidEmail, then
     * network through AppUtils.hasActiveTransport. The first failing check shows its message.
     * Emptiness is tested on the raw text, so input made only of spaces reaches the format check,
     * and only the address passed to the host is trimmed.
     */
    private void sendResetEmail() {
        hideKeyboard();

        if (!edtEmail.getText().toString().isEmpty()) {

            if (AppUtils.isValidEmail(edtEmail.getText().toString())) {
                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (iLoginCallBack != null)
                        iLoginCallBack.peformForgotPassword(edtEmail.getText().toString().trim());
                } else {
                    showDisplayMessage(getResources().getString(R.string.no_internet));
                }

            } else {
                showDisplayMessage(getResources().getString(R.string.invalid_email));
            }

        } else {
            showDisplayMessage(getResources().getString(R.string.email_id_empty));
        }
    }

    private void showDisplayMessage(String message) {
        if (iLoginCallBack != null) {
            iLoginCallBack.showErrorMessage(message);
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

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.forgot_password_layout, container, false);

        if (getArguments() != null) {
            // Falls back to "" when the key is absent. With no arguments at all, email stays null.
            email = getArguments().getString(ARG_PARAM1, "");
        }

        /**
         * Declaration Part
         */
        edtEmail = (EditText) view.findViewById(R.id.edt_forgot_email);
        imgBack = (ImageView) view.findViewById(R.id.back);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);

        /**
         * Functionality Part
         */

        edtEmail.setText(email + "");

        /**
         * Interaction Part
         */

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iLoginCallBack != null) {
                    iLoginCallBack.dismissFragment();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (iLoginCallBack != null) {
            iLoginCallBack = null;
        }
    }
}
