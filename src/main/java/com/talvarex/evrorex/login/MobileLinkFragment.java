/*
 * Collects and verifies a mobile number to link during login, as a screen whose titles and exit
 * options depend on the user's gold state. That state comes from the arguments when they carry the
 * flag, and otherwise from stored preferences. Continue checks network and input, then runs
 * VerifyMobileNumberTask; its result returns through onVerificationSuccess or onVerificationFailed
 * and is passed on to the host's ILoginCallBack. Around this, a phone-number hint launcher
 * registered in onAttach can prefill the field, and an SMS Retriever receiver is active only
 * between onResume and onPause. The host activity must implement ILoginCallBack, or onAttach
 * throws.
 */
package com.talvarex.evrorex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.tasks.VerifyMobileNumberTask;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EventTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileLinkFragment extends Fragment implements VerifyMobileNumberTask.IVerifyMobileNumberTask, OtpReceivedInterface {

    /**
     * Holds an argument key that no code shown here reads; the factory stores its values under
     * "isGoldUser" and "email" instead.
     */
    private static final String ARG_PARAM = "is_mob_exists";
    private EditText edtMobileNumber;
    private Button btnContinue;

    private View view;
    private TextView txtTitle, txtDesc, skipTxt;
    /**
     * Holds the host activity cast in onAttach and cleared in onDetach, which is why every use is
     * null-checked.
     */
    private ILoginCallBack iLoginCallBack;

    private SmsBroadcastReceiver smsBroadcastReceiver;
    /**
     * Holds the launcher for the phone-number hint, which must be registered in onAttach before
     * getHintPhoneNumber launches it.
     */
    private ActivityResultLauncher<IntentSenderRequest> hintResult;
    private ImageView imgBack;
    private MagazineDatabase evrorexDBHelper;

    public MobileLinkFragment() {
        // Required empty public constructor
    }

    private String email = "";
    private boolean isGoldUser = false, iGoldClaimed = false;
    private int RESOLVE_HINT = 2;


    /**
     * Passes the gold flag as a string; onCreateView treats only "1" as claimed and then skips the
     * preference lookup, so isGoldUser stays false on this path.
     */
    public static MobileLinkFragment newInstance(String isGoldUser, String email) {
        MobileLinkFragment fragment = new MobileLinkFragment();
        Bundle args = new Bundle();
        args.putString("isGoldUser", isGoldUser);
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so onCreateView reads the gold state from
     * preferences through checkGoldStatus.
     */
    public static MobileLinkFragment newInstance() {
        MobileLinkFragment fragment = new MobileLinkFragment();
        return fragment;
    }

    /**
     * Both preference values default to "0", so with nothing stored iGoldClaimed is false. An end
     * time of 0 seconds is never after the current epoch second, so isGoldUser is false as well.
     */
    private void checkGoldStatus() {
        String endTime = UserPrefs.getInstance(getContext()).getStringWithDefault("goldEndDateNew", "0");
        String claimedStatus = UserPrefs.getInstance(getContext()).getStringWithDefault("goldFreeTrialClaimedNew", "0");

        iGoldClaimed = claimedStatus.equals("1");

        // Gold is active only if the end time is set and still in the future
        isGoldUser = !endTime.isEmpty() && ((System.currentTimeMillis() / 1000) < Long.parseLong(endTime));

    }

    /**
     * Reports skip as allowed only while the skip text is visible, so it may be called only after
     * onCreateView has bound skipTxt.
     */
    public boolean canSkip() {
        return skipTxt.getVisibility() == View.VISIBLE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mobile_link_new, container, false);

        // Sets email to null when arguments exist without the "email" key.
        if (getArguments() != null) {
            email = getArguments().getString("email");
        }

        // Treats the argument as authoritative when present, so the stored preferences are read
        // only when the fragment has no such argument.
        if (getArguments() != null && getArguments().containsKey("isGoldUser")) {
            iGoldClaimed = getArguments().getString("isGoldUser").equals("1");
        } else {
            checkGoldStatus();
        }

        // Opens the database before init binds the views and their listeners.
        initDB();
        init();

        // Repeats the screen-level assignment and logs the view one second later; the instanceof
        // check is false once the fragment has lost its activity, so the delayed run is skipped
        // then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            new EventTracker().trackLoginView("fullscreen_L3");
            if (getActivity() instanceof LoginNewActivity) {
                ((LoginNewActivity) getActivity()).screenLevel = 3;

            }
        },1000);

        if (requireActivity() instanceof LoginNewActivity) {
            ((LoginNewActivity) requireActivity()).screenLevel = 3;

        }

        return view;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status, such as missing or
     * outdated Play services, gives false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Asks Play services for a phone-number hint intent and launches it through hintResult; the
     * chosen number comes back in the callback registered in onAttach. A failure is only logged,
     * and the user can still type the number.
     */
    private void getHintPhoneNumber() {
        GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();

        Identity
                .getSignInClient(getActivity())
                .getPhoneNumberHintIntent(request)
                .addOnSuccessListener(result -> {
                    try {
                        IntentSender intentSender = result.getIntentSender();
                        hintResult.launch(new IntentSenderRequest.Builder(intentSender).build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .addOnFailureListener(e -> {
                    Log.i("Failure occurred", "Failure getting phone number");
                });

    }

    /**
     * Launches the hint request here, after onAttach has registered hintResult and onCreateView
     * has bound the input field it fills.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getHintPhoneNumber();

    }

    private void init() {
        edtMobileNumber = view.findViewById(R.id.edtMobileNumber);
        btnContinue = view.findViewById(R.id.btn_continue);
        txtTitle = view.findViewById(R.id.txt_title);
        txtDesc = view.findViewById(R.id.txt_desc);
        skipTxt = view.findViewById(R.id.txt_skip);
        imgBack = view.findViewById(R.id.dismiss);

        // Gold, claimed, or the "gold_offer_user" preference switches the copy and reveals skip
        // and back. Otherwise those two views keep their layout visibility until
        // onVerificationFailed shows them.
        if (isGoldUser || iGoldClaimed || UserPrefs.getInstance(getActivity()).getBoolean("gold_offer_user", false)) {
            txtTitle.setText(getContext().getResources().getString(R.string.enter_mobile_number));
            txtDesc.setText(getContext().getResources().getString(R.string.link_mobile_number));
            skipTxt.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.VISIBLE);
        } else {
            txtTitle.setText(getContext().getResources().getString(R.string.one_step_away_new));
            txtDesc.setText(getContext().getResources().getString(R.string.one_step_away_desc));
        }

        AppUtils.logMessage("isGold User : " + isGoldUser + " iGoldClaimed : " + iGoldClaimed);


        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips straight on only when the user is both gold and claimed. Otherwise, users
                // for whom isIndianCurrency is true get the free-trial dialog first, and the rest
                // go straight on.
                if (isGoldUser && iGoldClaimed) {
                    if (getActivity() != null) {
                        HashMap<String, Object> eventMap = new HashMap<>();
                        eventMap.put("OS", "Android");
                        eventMap.put("Engagement", "Link Mobile Skip");
                        eventMap.put("Page", "Login page");

                        AppUtils.trackEngagement(getActivity(), eventMap);
                    }

                    if (iLoginCallBack != null) {
                        iLoginCallBack.callCheckSync();
                    }
                } else {
                    if (AppUtils.isIndianCurrency(requireContext())) {

                        showFreeTrailSkipDialog();

                    } else {
                        if (iLoginCallBack != null) {
                            iLoginCallBack.callCheckSync();
                        }
                    }
                }


            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Engagement", "Link Mobile Continue");
                    eventMap.put("Page", "Login page");

                    AppUtils.trackEngagement(getActivity(), eventMap);
                }
                // Checks in a set order: connectivity first, then empty input, then format. Each
                // failure is shown as an error through the host and stops before sendOTP.
                if (AppUtils.hasActiveTransport(getActivity())) {
                    if (!edtMobileNumber.getText().toString().isEmpty()) {
                        if (isValidMobile(edtMobileNumber.getText().toString())) {
                            sendOTP();
                        } else if (iLoginCallBack != null) {
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.mobile_number_invalid));
                        }
                    } else {
                        if (iLoginCallBack != null) {
                            iLoginCallBack.showErrorMessage(getResources().getString(R.string.mobile_number_empty));
                        }
                    }
                } else {
                    if (iLoginCallBack != null) {
                        iLoginCallBack.showErrorMessage(getActivity().getString(R.string.no_internet));
                    }
                }
            }
        });


        // Back leaves the screen through callCheckSync; the event is logged only when the callback
        // is present.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iLoginCallBack != null) {
                    iLoginCallBack.callCheckSync();
                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("OS", "Android");
                    eventMap.put("Engagement", "Link Mobile Back");
                    eventMap.put("Page", "Login page");

                    AppUtils.trackEngagement(getActivity(), eventMap);

                }
            }
        });

    }

    /**
     * Creates and opens the database only once per fragment instance, even if this is reached
     * again.
     */
    private void initDB() {
        if (evrorexDBHelper == null) {
            evrorexDBHelper = new MagazineDatabase(getActivity());
            evrorexDBHelper.openDatabase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds a fresh receiver on each resume; onPause unregisters it and nulls the field, so a
        // pause without a receiver skips the unregister.
        smsBroadcastReceiver = new SmsBroadcastReceiver();
        smsBroadcastReceiver.setOnOtpListeners(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        // The receiver is registered on every resume and removed on every pause. It is exported
        // so the Play services broadcast reaches it.
        ContextCompat.registerReceiver(requireContext(), smsBroadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        // Start listening for SMS via the SMS Retriever API
        startSmsRetriever();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the broadcast receiver
        if (smsBroadcastReceiver != null) {
            requireContext().unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }


    /**
     * The letters pattern must match the whole string, so only all-letter input is rejected by it;
     * the length must be 7 to 13 characters. For example, "12345678" passes, "abcdefgh" fails, and
     * "12345" is too short.
     */
    private boolean isValidMobile(String phone) {
        boolean check = false;

        if ((!Pattern.matches("[a-zA-Z]+", phone)) && phone.length() > 6 && phone.length() <= 13) {
            check = true;
        }
        return check;
    }

    /**
     * Hides the keyboard and shows progress before starting the task; the outcome arrives through
     * onVerificationSuccess or onVerificationFailed.
     */
    private void sendOTP() {

        hideKeyboard();

        if (iLoginCallBack != null) {
            iLoginCallBack.displayProgress();
        }

        VerifyMobileNumberTask mobileNumberTask = new VerifyMobileNumberTask("VerifyMobileNumberTask");
        // Sends the trimmed number, while isValidMobile checked the untrimmed text.
        mobileNumberTask.setParams(this, getActivity(), edtMobileNumber.getText().toString().trim(), "0");
        mobileNumberTask.execute();

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Ignores the response body and hands the trimmed number to the host's sendFirebaseOTP with
     * false; any exception thrown there is printed and otherwise swallowed.
     */
    @Override
    public void onVerificationSuccess(String response) {
        if (iLoginCallBack != null && iLoginCallBack != null) {
            try {
                iLoginCallBack.sendFirebaseOTP(edtMobileNumber.getText().toString().trim(), false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows skip and back after a failure, so the user always has a way off the screen once
     * verification fails.
     */
    @Override
    public void onVerificationFailed(String message) {
        skipTxt.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);

        if (iLoginCallBack != null) {
            iLoginCallBack.showErrorMessage(message);
        }
    }

    /**
     * Only delegates to super; the hint result is delivered through hintResult instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casts the context to ILoginCallBack, so a host that does not implement it throws
        // ClassCastException here.
        iLoginCallBack = (ILoginCallBack) context;

        // Registers the launcher in onAttach, since AndroidX requires registration before the
        // fragment is created. getPhoneNumberFromIntent throws when the picker was cancelled, and
        // the catch then leaves the field unchanged.
        hintResult = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            if (result != null) {
                try {
                    String data = Identity.getSignInClient(getActivity()).getPhoneNumberFromIntent(result.getData());
                    // Removes every "+91" in the string; for example, "+91" followed by ten digits
                    // leaves just the ten digits.
                    data = data.replace("+91", "");
                    edtMobileNumber.setText(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Drops the host reference, so async results that arrive after detach are ignored by the null
     * checks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginCallBack != null) {
            iLoginCallBack = null;
        }
    }

    /**
     * Logs the page view once per fragment creation, before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("OS", "Android");
            eventMap.put("Page", "Link Mobile Page");

            AppUtils.trackPageView(getActivity(), eventMap);
        }
    }

    /**
     * Returns without a dialog when the fragment is detached. "Continue registration" only
     * dismisses the dialog and keeps the user on this screen, while "not now" dismisses it and
     * leaves through callCheckSync; both send the same skip nudge event.
     */
    private void showFreeTrailSkipDialog() {
        if (getActivity() == null || getContext() == null) return;

        final Dialog dialog = new Dialog(getContext(), R.style.CustomAlertDialog);
        dialog.setContentView(R.layout.free_trail_skip_dialog);

        AppCompatButton positiveButton = (AppCompatButton) dialog.findViewById(R.id.dialog_positive_button);
        AppCompatTextView negativeButton = (AppCompatTextView) dialog.findViewById(R.id.dialog_negative_button);


        positiveButton.setOnClickListener(v -> {

            dialog.dismiss();

            if (getActivity() != null) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Engagement", "Link Mobile Continue Registration");
                eventMap.put("Page", "Login page");

                AppUtils.trackEngagement(getActivity(), eventMap);
            }

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("interaction_type", "action");
            params1.put("action", "skip");
            params1.put("ui_type", "fullscreen_L3");
            params1.put("feature_type", "login");
            params1.put("status", "NULL");
            new EventTracker().sendEngagementEvent(params1, "nudge");

        });

        negativeButton.setOnClickListener(v -> {
            dialog.dismiss();

            if (getActivity() != null) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("OS", "Android");
                eventMap.put("Engagement", "Link Mobile Not Now");
                eventMap.put("Page", "Login page");

                AppUtils.trackEngagement(getActivity(), eventMap);
            }

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("interaction_type", "action");
            params1.put("action", "skip");
            params1.put("ui_type", "fullscreen_L3");
            params1.put("feature_type", "login");
            params1.put("status", "NULL");
            new EventTracker().sendEngagementEvent(params1, "nudge");

            if (iLoginCallBack != null) {
                iLoginCallBack.callCheckSync();
            }
        });

        dialog.show();
    }

    // Callback when SMS is auto-read
    @Override
    public void onOtpReceived(@NonNull String message) {
        // Extract the OTP from the message and put it in the input field
        AppUtils.logMessage("OTP Received : " + message);

        // Takes the first run of 4 to 6 digits, matching greedily. "Code 123456 valid" yields
        // "123456", and a run of eight digits yields its first six.
        Pattern pattern = Pattern.compile("\\d{4,6}");
        Matcher matcher = pattern.matcher(message);

        if (matcher.find()) {
            String otp = matcher.group();
            // Writes the extracted code into the mobile-number field, the only input this screen
            // binds.
            edtMobileNumber.setText(otp); // Set the OTP in the field
        }

    }

    /**
     * Does nothing on timeout; the field keeps whatever it holds.
     */
    @Override
    public void onOtpTimeout() {
    }

    // Start listening for SMS messages
    private void startSmsRetriever() {
        // Start the SMS retriever for OTP auto-read
        Task<Void> task = SmsRetriever.getClient(requireContext()).startSmsRetriever();
        // Success and failure are only logged; without a started retriever, the receiver simply
        // gets no message and the user can still type the number.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started the SMS Retriever
                Log.d("SMSRetriever", "SMS Retriever started successfully");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("SMSRetriever", "Failed to start SMS Retriever", e);
            }
        });
    }


}
