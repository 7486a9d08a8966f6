/*
 * Runs the steps after a gold subscription purchase and the dialogs around it. verifyPurchase
 * shows the shared progress dialog and starts GetMagGoldTask. That task sends the stored user's
 * uuid, the purchase token and the device ANDROID_ID to the API, replaces the locally saved gold
 * records, and reports "1", "0" or "" to the listener. showSubscriptionDialog builds a
 * confirmation dialog whose text depends on the success flag, the user's new-user flag and
 * alreadyGoldUser, and which can expand into a profile form that updates the user in the
 * background. Dismissing that dialog may report "1" or call verifyPurchase again, so the two
 * halves feed each other.
 */
package com.talvarex.evrorex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;
import app.tier.UrlConfig;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.User;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.workmanager.MagGoldLiteCleanupWorker;

import java.util.ArrayList;

public class GoldSubscription {

    /**
     * Used for resources and dialogs, and cast to Activity in verifyPurchase and the task's result
     * step, so it must be an Activity; setContext replaces it but leaves listener as the object
     * cast in the constructor.
     */
    private Context context;

    /**
     * Shared by the purchase check and the profile-update task; it may be null, and every use
     * checks for that first.
     */
    private ProgressDialog progressDialog;

    /**
     * Chooses the "already gold" wording in showSubscriptionDialog and is reset to false as soon
     * as that wording is set, so it affects a single dialog only.
     */
    private boolean alreadyGoldUser	= false;

    /**
     * onSubscriptionResult receives the result code ("1" success, "0" no gold records, "" not
     * checked or failed); onDetailsChanged fires when the date-of-birth fields are tapped.
     */
    public interface OnSubscriptionListener {

        void onSubscriptionResult(String resID);
        void onDetailsChanged();

    }

    private OnSubscriptionListener listener;

    private User user 						= new User();
    private MagazineDatabase localRepository;
    private MagazineApiClient apiService;
    /**
     * Filled by GetMagGoldTask, setUserDetails or a successful profile update;
     * showSubscriptionDialog reads its email and new-user flag directly, so it must be non-null
     * before that method is called.
     */
    private UserDetails userDetails;

    public GoldSubscription(Context context, ProgressDialog progressDialog, MagazineDatabase localRepository, MagazineApiClient apiService) {

        this.context = context;
        this.progressDialog = progressDialog;
        // The cast throws ClassCastException at construction if the context does not implement
        // OnSubscriptionListener.
        this.listener = (OnSubscriptionListener) context;
        this.localRepository	= localRepository;
        this.apiService = apiService;

    }

    /**
     * Shows the terms page full screen in a WebView with JavaScript and file access enabled;
     * tapping the close area dismisses it.
     */
    private void showTermsDialog() {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(R.layout.term_and_condition);
        dialog.setCanceledOnTouchOutside(true);


        WebView termsWebview = dialog.findViewById(R.id.mTerm_Webview);
        termsWebview.getSettings().setAllowFileAccess(true);
        termsWebview.getSettings().setLoadsImagesAutomatically(true);
        termsWebview.getSettings().setSupportMultipleWindows(true);
        termsWebview.getSettings().setJavaScriptEnabled(true);

        LinearLayout CloseLoginLinear = dialog.findViewById(R.id.closeLoginLinear);
        CloseLoginLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        termsWebview.loadUrl(UrlConfig.links.getTermsUrl());

        termsWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        if (!dialog.isShowing()) {

            dialog.show();
        }

    }

    private void showToast(String msg) {
        // Concatenating with "" makes a null message display as the text "null" rather than
        // failing.
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public void verifyPurchase(String token) {

        // The progress dialog is only shown when it exists, is not already visible and the
        // activity is not finishing; the task below starts in every case.
        if (progressDialog != null && !progressDialog.isShowing() && !((Activity) context).isFinishing()) {

            progressDialog.setMessage(context.getResources().getString(R.string.verfying_your_purchase));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        new GetMagGoldTask(token).execute();

    }

    /**
     * Each call to verifyPurchase creates a new task, so these fields are per request and start
     * empty.
     */
    private class GetMagGoldTask extends CoroutineAsyncTask<Void, Void, Void> {

        private String uuid 		= "";
        private String userId		= "";
        /**
         * Stays "" when the user id is missing, empty or "0", or when an exception is thrown
         * before a code is set, so the listener then receives "".
         */
        String resultCode	= "";

        String token;

        public GetMagGoldTask(String token) {
            super("GetMagGoldTask");
            this.token = token;
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {

                // Overwrites the outer userDetails with the stored record, which later dialogs
                // read.
                userDetails = localRepository.getUserDetails();
                userId				= userDetails.getUserID();
                uuid 				= userDetails.getUuID();

                String androidID	= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // Empty and "0" ids count as no account, and no API call is made.
                if (userId != null && !userId.equals("") && !userId.equals("0")) {

                    ArrayList<GetMagGold> goldList = apiService.getMagGold2(uuid, "0", token, androidID);

                    if (goldList != null && goldList.size() > 0) {

						// Clearing before saving makes the stored gold list exactly the list just
						// returned, with nothing left over from earlier checks.
						localRepository.clearMagGold();
						localRepository.saveMagGold(uuid, goldList);

                        MagGoldLiteCleanupWorker.enqueueCleanup(context, uuid);

                        // Only the first record's type is kept as "goldType".
                        UserPrefs.getInstance(context).putStringValue("goldType", goldList.get(0).getType());

                        ContentValues values = new ContentValues();
                        // Stored as whole seconds in text, e.g. 1234567 ms becomes "1234".
                        values.put("mag_gold_lst_ad_dt", ""+System.currentTimeMillis()/1000);
						localRepository.saveUserDetails(values);


                        resultCode 		= "1";


                    } else {

                        resultCode = "0";

                    }

                }

            } catch (Exception e) {
                // Errors are reported and swallowed; onPostExecute still runs with whatever
                // resultCode holds.
                ErrorReporter.logException(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The listener is skipped if the activity is finishing, but the progress dialog is
            // still dismissed below.
            if (!((Activity) context).isFinishing() && listener != null) {
                listener.onSubscriptionResult(resultCode);
            }

            // Failures while dismissing are logged rather than thrown.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }

        }
    }

    public void setAlreadyGoldUser(boolean alreadyGoldUser) {
        this.alreadyGoldUser = alreadyGoldUser;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Only the context changes; listener still points to the object given to the constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * With success true it shows the "almost done" message; otherwise it shows a new-user,
     * already-gold or thank-you message. The nested registration form lets the user complete their
     * profile.
     */
    public void showSubscriptionDialog(final boolean success) {

        Point screenSize = AppUtils.getScreenSize(context);
        int screenWidth = screenSize.x;
        String STYPE = context.getResources().getString(R.string.screen_type);
        // Portrait uses 85% for screen_type "2", 60% for "3" and 97% otherwise; landscape always
        // uses 60%. For a 1080-pixel portrait width with type "2": 1080*85/100 = 918 pixels,
        // multiplying before dividing so integer division does not round to zero.
        screenWidth = AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT ? (STYPE.equals("2") ? screenWidth*85/100 : (STYPE.equals("3") ? screenWidth*60/100 : screenWidth*97/100)) : screenWidth*60/100;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.auto_login);
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        View closeBtn = dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final LinearLayout successLayout = dialog.findViewById(R.id.successLayout);
        final ScrollView scrollContainer = dialog.findViewById(R.id.scrollContainer);
        ImageView label1 = dialog.findViewById(R.id.label1);
        final AppCompatTextView label2 = dialog.findViewById(R.id.label2);
        final AppCompatTextView label3 = dialog.findViewById(R.id.label3);
        Button btnRegister = dialog.findViewById(R.id.btnRegister);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Screen type "1" gets the mobile form layout, every other value the regular one.
        final LinearLayout layout = STYPE.equals("1") ? (LinearLayout) inflater.inflate(R.layout.regiter_form_mobile, null) : (LinearLayout) inflater.inflate(R.layout.regiter_form, null);
        layout.setGravity(Gravity.CENTER);

        final LinearLayout linear_Registration = layout.findViewById(R.id.linear_Registration);

        EditText firsName_Reg = layout.findViewById(R.id.firsName_Reg);
        EditText password_Reg = layout.findViewById(R.id.password_Reg);
        final EditText email_Reg = layout.findViewById(R.id.email_Reg);
        final TextView email_Regtxt = layout.findViewById(R.id.email_Regtxt);
        Button btn_Reg = layout.findViewById(R.id.btn_Reg);
        LinearLayout container = layout.findViewById(R.id.container);

        // The email is shown read-only from userDetails, and the submit handler reads this label,
        // not the hidden EditText.
        email_Reg.setVisibility(View.GONE);
        email_Regtxt.setVisibility(View.VISIBLE);
        email_Regtxt.setText(userDetails.getUsrEmail() + "");
        btn_Reg.setText("" + context.getResources().getString(R.string.submit));

        scrollContainer.addView(layout);
        layout.findViewById(R.id.dummyLabel0).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.dummylabel1).setVisibility(View.GONE);
        layout.findViewById(R.id.dummylabel2).setVisibility(View.GONE);
        layout.findViewById(R.id.dummylabel4).setVisibility(View.GONE);

        final TextView date = layout.findViewById(R.id.date);
        LinearLayout datelay = layout.findViewById(R.id.datelay);
        LinearLayout mLinearDobClear = layout.findViewById(R.id.mLinearDobClear);
        final TextView mTxtGender = layout.findViewById(R.id.mTxtGender);
        mTxtGender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showGenderDialog(context, mTxtGender);
            }
        });

        datelay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told on every tap, whether or not a date is then chosen.
                AppUtils.createDateSetListener(date, mLinearDobClear);
                if (listener != null) {
                    listener.onDetailsChanged();
                }
            }
        });

        date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.createDateSetListener(date, mLinearDobClear);
                if (listener != null) {
                    listener.onDetailsChanged();
                }
            }
        });

        mLinearDobClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the field to its placeholder; the submit handler sends the field text as
                // the date of birth, so this placeholder is sent when no date is set.
                if (mLinearDobClear.getVisibility() == View.VISIBLE) {
                    date.setText("Date of Birth");
                    mLinearDobClear.setVisibility(View.GONE);
                }
            }
        });

        // Dismissal decides what happens next. If the message is the already-gold one, "1" is
        // reported for a PDFActivity or for HomeActivity with storeId "1". Otherwise HomeActivity
        // with storeId "1" always re-verifies with the stored token, and other screens re-verify
        // only when success was false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // The message text is the only marker of the already-gold case, because
                // alreadyGoldUser is reset while the dialog is being built.
                if (label3.getText().toString().contains(context.getResources().getString(R.string.u_r_already_gold_user))) {
                    if (context instanceof PDFActivity && listener != null) {
                        listener.onSubscriptionResult("1");
                    } else if (context != null && context instanceof HomeActivity && HomeActivity.storeId.equals("1")) {
                        listener.onSubscriptionResult("1");
                    }
                } else if (context != null && context instanceof HomeActivity && HomeActivity.storeId.equals("1")) {
                    verifyPurchase(UserPrefs.getInstance(context).getUserTokenFrom(context));
                } else if (!success) {
                    verifyPurchase(UserPrefs.getInstance(context).getUserTokenFrom(context));
                }

            }
        });

        // Success shows only the confirmation panel and hides the form.
        if (success) {
            label1.setImageResource(R.drawable.thumbs_up_2x);
            label2.setText("" + context.getResources().getString(R.string.almost_done));
            label3.setText("" + context.getResources().getString(R.string.almost_done_complete));

            successLayout.setVisibility(View.VISIBLE);
            scrollContainer.setVisibility(View.GONE);
            linear_Registration.setVisibility(View.GONE);

        } else {

            // For a new user ("1") the button keeps its layout text, and tapping it opens the form
            // instead of closing the dialog.
            if (userDetails.getIsNewUser() != null && userDetails.getIsNewUser().equals("1")) {
                label3.setText(""+context.getResources().getString(R.string.thanks_for_gold_subsc) + " " + context.getResources().getString(R.string.one_step_away));

            } else {

                if (alreadyGoldUser) {
                    label2.setVisibility(View.GONE);
                    label3.setText(Html.fromHtml("<font color='black'>" + context.getResources().getString(R.string.hi_hello) + " <b>" + userDetails.getUsrEmail() + ",</b> " + context.getResources().getString(R.string.u_r_already_gold_user) + " " + context.getResources().getString(R.string.happy_reading) + "</font>"));

                    setAlreadyGoldUser(false);

                } else {
                    label3.setText(context.getResources().getString(R.string.thanks_for_gold_subsc) + " " + context.getResources().getString(R.string.happy_reading));

                }

                // The button width is 150 scaled by screen density, while the padding below is 10
                // raw pixels.
                LinearLayout.LayoutParams goldKeepReading = new LinearLayout.LayoutParams((int)AppUtils.scaleToDensity(150, context), ViewGroup.LayoutParams.WRAP_CONTENT);
                btnRegister.setLayoutParams(goldKeepReading);

                btnRegister.setPadding(10, 10, 10, 10);
                btnRegister.setText(""+context.getResources().getString(R.string.ok));

            }

        }

        final EditText firstNameEdit = firsName_Reg;
        // Focusing any form field turns its text black.
        firsName_Reg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstNameEdit.setTextColor(Color.BLACK);
                }
            }
        });
        final EditText password_edit = password_Reg;
        password_Reg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_edit.setTextColor(Color.BLACK);
                }
            }
        });
        final EditText email_edit = email_Reg;
        email_Reg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    email_edit.setTextColor(Color.BLACK);
                }
            }
        });



        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new user gets the form on a white background; everyone else just closes the
                // dialog.
                if (userDetails.getIsNewUser() != null && userDetails.getIsNewUser().equals("1")) {
                    dialog.findViewById(R.id.container).setBackgroundColor(Color.parseColor("#ffffff"));
                    successLayout.setVisibility(View.GONE);
                    scrollContainer.setVisibility(View.VISIBLE);
                    linear_Registration.setVisibility(View.VISIBLE);

                } else if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        View mTxtTerms = dialog.findViewById(R.id.mTxtTerms_and_Conditions);
        mTxtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });

        btn_Reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email comes from the read-only label set from userDetails.
                String email = "" + email_Regtxt.getText().toString();
                String firstName = "" + firstNameEdit.getText().toString();
                String password = "" + password_edit.getText().toString();
                String dob = date.getText().toString();

                // The checks run in order. Example: a filled email, an empty name and the password
                // "abc" fail the first test, then show the password-size message rather than the
                // fill-all-fields one.
                if (email.length() > 0 && firstName.length() > 0 && password.length() >= 5) {

                    new CoroutineAsyncTask<Void, Void, UserDetails>("btnSubmit") {

                        @Override
                        public UserDetails doInBackground(Void... voids) {

                            String version = "";
                            try {
                                // If the package lookup fails, the version is sent as "".
                                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                version = packageInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Gender comes from AppUtils.genderIndex, and the country code and
                            // user id come from the current userDetails.
                            return AppUtils.updateUserDetails(context, email, password, firstName, "", "" + AppUtils.genderIndex, "" + dob, userDetails.getCountry_Code(), "Android", version, "", userDetails.getUserID());
                        }

                        @Override
                        public void onPostExecute(UserDetails userDetails) {

                            // A null result is treated as a failed update.
                            if (userDetails != null) {

                                // Replaces the outer record so later dialogs show the updated
                                // details.
                                GoldSubscription.this.userDetails = userDetails;

                                showToast("User profile has updated successfully!.");

                                // Dismissing here runs the dismiss listener above, which may start
                                // verifyPurchase.
                                if (dialog != null && dialog.isShowing()) {

                                    dialog.dismiss();
                                }

                            } else {

                                showToast(context.getResources().getString(R.string.some_thing_went_wrong));
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                            }

                            super.onPostExecute(userDetails);
                        }

                        @Override
                        public void onPreExecute() {

                            // Shows the shared progress dialog only if it exists and is not
                            // already visible.
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.setMessage(context.getResources().getString(R.string.please_wait_loading));
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();
                            }

                            super.onPreExecute();
                        }
                    }.execute();
                } else if (password.length() < 5) {

                    showToast(context.getResources().getString(R.string.password_size));
                } else {
                    showToast(context.getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });


    }

}
