/*
 * Lets a signed-in user type a coupon code, sends it to the server through a Retrofit call and
 * reports the result in a custom dialog. Creation reads the stored user from MagazineDatabase, and
 * the view shows either the coupon card or a login prompt, depending on whether that user has an
 * ID. A redeem click shows a LoadingDialog, logs an engagement event and enqueues the request. A
 * status of "1" starts a full SyncTask and holds the dialog back until onSyncCompleted, while any
 * other status shows it at once. The title and message for the held-back dialog wait in
 * pendingTitle and pendingMessage between those two calls.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SettingsActivity;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.RedeemCoupons;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.SyncTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own sync listener, so the SyncTask started after a successful redemption calls back
 * into onSyncCompleted on this instance.
 */
public class CouponFragment extends Fragment implements View.OnClickListener, SyncTask.SyncCompletedListener {
    private Button loginButton;
    private Button redeemButton;
    private EditText couponInput;
    private CardView couponCard;
    private TextView loginText;
    private LinearLayout coordinatorLayout;
    /**
     * Set in onCreate from getActivity() and used as the Context for the database, the loading
     * dialog, tracking calls and token lookups.
     */
    private Context activity;
    private String countryCode;
    private LoadingDialog progressDialog;
    private String userId;
    private UserDetails userDetails;
    private MagazineDatabase session;
    String couponCode;
    private CouponHost host;
    /**
     * Read from the screen_type string resource; the value "1" selects a 14sp input text size and
     * a wider card, and any other value keeps the layout defaults.
     */
    private String screenType="";
    /**
     * Set only in startSyncTask and read in onSyncCompleted, so they carry the server's reply
     * across the asynchronous sync.
     */
    private String pendingTitle;
    private String pendingMessage;
    DisplayMetrics displayMetrics;
    public interface CouponHost {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = new MagazineDatabase(activity);
        // The database is opened only when its handle is not already open, so a repeated creation
        // reuses the open connection.
        if (!session.getDatabase().isOpen()) {
            session.openDatabase();
        }
        userDetails = session.getUserDetails();
        userId = userDetails.getUserID();
        countryCode = userDetails.getCountry_Code();
        progressDialog= new LoadingDialog(activity);
        displayMetrics = new DisplayMetrics();
        screenType=getActivity().getResources().getString(R.string.screen_type);
        // Throws ClassCastException unless the hosting activity implements CouponHost.
        host = (CouponHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        coordinatorLayout=(LinearLayout) view.findViewById(R.id.coordinateLayout);
        couponInput=(EditText) view.findViewById(R.id.edit_coupon);
        if (screenType.equals("1")) {
            couponInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        redeemButton=(Button) view.findViewById(R.id.true_redeem);
        couponCard=(CardView) view.findViewById(R.id.card_view);
        loginText = (TextView) view.findViewById(R.id.coupon_login_text);
        loginButton = (Button) view.findViewById(R.id.goto_login);
        // These three calls must come after every findViewById above, because between them they
        // touch couponCard, the login views and both buttons.
        adjustCardWidth();
        updateLoginState();
        setupClickListeners();
        Bundle bundle = this.getArguments();
        // A couponCode argument only pre-fills the input; the user still has to press redeem to
        // send it.
        if (bundle != null && bundle.containsKey("couponCode")) {
            String couponCode = bundle.getString("couponCode");
            couponInput.setText(couponCode);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing when the fragment has no activity, and any exception while the dialog is built
     * is passed to ErrorReporter instead of being thrown.
     */
    private void showCouponDialog(String title,String disc_msg,boolean isAppExit)
    {
        try
        {
            if (getActivity() != null) {

                final View couponCardView = LayoutInflater.from(getActivity()).inflate(R.layout.coupen_alert_dialog, null);

                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setView(couponCardView);
                TextView alert_title = (TextView) couponCardView.findViewById(R.id.title);
                TextView alert_msg = (TextView) couponCardView.findViewById(R.id.message);
                alert_title.setText(title);
                String message=disc_msg;
                // Only a message containing "www" gets a link. The linked range runs from the
                // first "www" to the end of the first "redeem" after it: with "www" at index 10
                // and "redeem" at 30, the range is 10 to 36, since 6 is the length of "redeem".
                if (message.contains("www")) {

                    SpannableString ss = new SpannableString(disc_msg);
                    // Turns the "www...redeem" part of the message into a link opened in a browser
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                            String url="https://"+disc_msg.substring(disc_msg.indexOf("www"), (disc_msg.indexOf("redeem", disc_msg.indexOf("www"))) + 6);

                            // Up to API 32, a main-selector intent for the browser category opens
                            // the address. On newer versions an ACTION_VIEW intent gets a selector
                            // that matches browsable handlers of a bare http address, so it
                            // resolves to a browser.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                Intent selectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                                selectorIntent.setData(Uri.parse(url));
                                startActivity(selectorIntent);
                            } else {
                                Intent selectorIntent = new Intent()
                                        .setAction(Intent.ACTION_VIEW)
                                        .addCategory(Intent.CATEGORY_BROWSABLE)
                                        .setData(Uri.fromParts("http", "", null));
                                Intent finalIntent = new Intent()
                                        .setAction(Intent.ACTION_VIEW)
                                        .addCategory(Intent.CATEGORY_BROWSABLE)
                                        .setData(Uri.parse(url));
                                finalIntent.setSelector(selectorIntent);
                                startActivity(finalIntent);
                            }
                            // The dialog closes once the browser has been launched.
                            alertDialog.dismiss();
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // Turns off the ClickableSpan's own underline; the UnderlineSpan set
                            // on the same range draws it instead.
                            ds.setUnderlineText(false);                        }
                    };
                    ss.setSpan(clickableSpan, disc_msg.indexOf("www"), disc_msg.indexOf("redeem", disc_msg.indexOf("www")) + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new UnderlineSpan(), disc_msg.indexOf("www"), disc_msg.indexOf("redeem", disc_msg.indexOf("www")) + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    alert_msg.setText(ss);
                    // LinkMovementMethod is what lets the span receive taps, and the transparent
                    // highlight hides the colour a tap would leave.
                    alert_msg.setMovementMethod(LinkMovementMethod.getInstance());
                    alert_msg.setHighlightColor(Color.TRANSPARENT);
                }
                else
                {
                    alert_msg.setText(disc_msg);
                }

                View alert_dismiss = couponCardView.findViewById(R.id.okbtn);
                alert_dismiss.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception ex)
        {
            ErrorReporter.logException(ex);
        }
    }

    /**
     * Enqueues the call, so it returns before any reply arrives; the callbacks run later and may
     * find the fragment detached.
     */
    private void redeemCoupon(String id, final String code, String country)
    {
        try
        {
            Call<RedeemCoupons> resp =  ApiServiceFactory.servicesHost().getcoupon(id,code);
            resp.enqueue(new Callback<RedeemCoupons>() {
                @Override
                public void onResponse(Call<RedeemCoupons> arg0, Response<RedeemCoupons> response) {
                    // A response with no body, such as one with an error HTTP status, is handled
                    // like a connection failure.
                    if(response!=null&&response.body()!=null)
                    {
                        String status= response.body().getStatus();
                        String title= response.body().getTitle();
                        String disc_msg= response.body().getMsg();
                        HashMap<String,Object> synchMap = new HashMap<>();
                        synchMap.put("Coupon Code", code);
                        synchMap.put("OS", "Android");
                        // Status "1", compared ignoring case, means success. The loading dialog
                        // then stays up through the sync, and onSyncCompleted shows the message.
                        // Any other status shows the message now, clears the input and dismisses
                        // the loading dialog.
                        if (status.equalsIgnoreCase("1"))
                        {
                            startSyncTask(title,disc_msg);
                            synchMap.put("Action", "Success");
                        }
                        else
                        {
                            synchMap.put("Action", "Failure");
                            synchMap.put("Reason",title);
                            showCouponDialog(title,disc_msg,false);
                            couponInput.getText().clear();
                            if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                        }
                        // Both outcomes are tracked with the code, the OS and the action; a
                        // failure also adds the server's title as the reason.
                        AppUtils.trackCouponRedeemed(getContext(),synchMap);
                    }
                    else
                    {
                        // A user who left the screen meanwhile is shown nothing: a detached
                        // fragment has no resources.
                        if (isAdded())
                            showSnackbar(getResources().getString(R.string.unable_to_connect_to_evrorex_server));
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
                @Override
                public void onFailure(Call<RedeemCoupons> arg0, Throwable arg1) {
                    // getResources() needs an attached fragment, hence the isAdded check before
                    // the snackbar.
                    if (isAdded())
                        showSnackbar(getResources().getString(R.string.unable_to_connect_to_evrorex_server));
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            });

        }
        catch (Exception ex)
        {
            ErrorReporter.logException(ex);
        }

    }

    private void adjustCardWidth() {
        // The card width is a fraction of the current display width: on a 1080-pixel-wide display,
        // screen type "1" gives 1080 / 1.1, truncated to 981 pixels, and other types give 1080 /
        // 1.4, truncated to 771.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout.LayoutParams layoutParams;
        if (screenType.equals("1")) {
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (displayMetrics.widthPixels / 1.1),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (displayMetrics.widthPixels / 1.4),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
        }

        int topPadding;
        topPadding = 30;

        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The 30 is passed as a raw pixel top margin, not scaled by density.
        layoutParams.setMargins(0, topPadding, 0, 0);
        couponCard.setLayoutParams(layoutParams);
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Skipped if the view has not been created yet, since couponCard is still null then.
        if (couponCard != null){
            adjustCardWidth();
        }
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

        /**
         * Lets the host fill the input after the view exists; a null code, or a call made before
         * onCreateView, changes nothing.
         */
        public void setCouponCode(String code) {
        if (code != null && couponInput != null) {
            couponInput.setText(code);
            }
        }

    private void showSnackbar(String message)
    {
        // Anchored to the fragment's LinearLayout. Prefixing with "" makes a null message show as
        // the text "null". The OK action's listener is empty, so tapping it only dismisses the
        // bar.
        Snackbar snackbar= Snackbar
                .make(coordinatorLayout, ""+message, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 reloads the stored user and switches between the login prompt and
        // the coupon card, whatever the request code. The host must then be a SettingsActivity,
        // which is told to refresh its pager.
        if (resultCode == 111) {
            userDetails = session.getUserDetails();
            updateLoginState();
            ((SettingsActivity) getActivity()).notifyPagerChanged();
        }
    }

    public void setupClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                // Its result comes back through onActivityResult above.
                startActivityForResult(intent, 100);
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponCode=couponInput.getText().toString();
                // Only a fully empty input is rejected; any other text, including spaces alone, is
                // sent as typed.
                if (couponCode.equalsIgnoreCase(""))
                {
                    showSnackbar(getResources().getString(R.string.coupon_code_empty));
                }
                else
                {
                    if (progressDialog != null) {
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    HashMap<String, Object> trackMap = new HashMap<>();
                    trackMap.put("OS","Android");
                    trackMap.put("Landing Page", "Redeem Coupon Page");
                    trackMap.put("Engagement", "SP - Redeem Coupon Click");
                    trackMap.put("Page", "Settings Page");
                    AppUtils.trackEngagement(activity, trackMap);
                    // The user is read again here so that a login completed since onCreate
                    // supplies the ID sent with the request.
                    userDetails = session.getUserDetails();
                    redeemCoupon(userDetails.getUserID(), couponCode,userDetails.getCountry_Code());
                }
            }
        });
    }

    /**
     * Runs only for a user with a non-empty ID. The title and message are saved before the sync
     * starts, so onSyncCompleted can show them, and the user token from UserPrefs is passed both
     * to initSync and to startFullSync.
     */
    public void startSyncTask(String title,String msg) {
        UserDetails userDetails = session.getUserDetails();
        String userId = userDetails.getUserID();
        String uuid = userDetails.getUuID();
        if (userId != null && !userId.equalsIgnoreCase("")) {
            pendingTitle = title;
            pendingMessage = msg;
            SyncTask task = new SyncTask();
            task.initSync(getActivity(), this,null, session, userId, uuid, UserPrefs.getInstance(activity).getUserTokenFrom(activity));
            task.startFullSync(UserPrefs.getInstance(activity).getUserTokenFrom(activity));
        }
    }

    public void updateLoginState() {
        // Reads the user again from the database each time, so the check reflects a login finished
        // in another activity.
        userDetails = session.getUserDetails();
        String userId=userDetails.getUserID();
        if (userId !=null && !userId.equals("")) {
            loginText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            couponCard.setVisibility(View.VISIBLE);
        } else {
            // Show login UI, hide coupon UI
            couponCard.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSyncCompleted() {
        // An exception while dismissing is only printed, so the input is still cleared and the
        // server's message is still shown.
        try{
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        couponInput.getText().clear();
        // isAppExit is passed as true, but showCouponDialog builds the same dialog for either
        // value.
        showCouponDialog(pendingTitle, pendingMessage, true);
    }
}
