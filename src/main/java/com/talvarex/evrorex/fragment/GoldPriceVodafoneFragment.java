/*
 * Shows a frameless, translucent dialog that offers two discounted plans to mobile-operator users.
 * It passes the button taps to callbacks that the host activity must implement. onAttach binds
 * that host as the listener, and onCreate reads the flag that hides the lite section. onCreateView
 * wires every button to this class's onClick, and onStart sizes and dims the window according to
 * the screen_type resource. A plan tap checks for Wi-Fi first, and while Wi-Fi is connected it
 * shows a mobile-data warning instead of calling the listener.
 */
package com.talvarex.evrorex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

public class GoldPriceVodafoneFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The host activity, cast in onAttach and cleared in onDetach, so every callback below is
     * null-checked for taps that arrive while detached.
     */
    private VodafoneOfferListener listener;
    /**
     * When true, onCreateView hides the lite-plan section and its spacer view; it stays false if
     * no arguments were set.
     */
    private boolean isMainActivity=false;

    /**
     * Stores the flag under isMainActivity1, the key onCreate reads back; arguments are kept when
     * the framework re-creates the fragment, which constructor parameters are not.
     */
    public static GoldPriceVodafoneFragment newInstance(boolean isMainActivity){
        GoldPriceVodafoneFragment fragment=new GoldPriceVodafoneFragment();
        Bundle args=new Bundle();
        args.putBoolean("isMainActivity1",isMainActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Light-themed alert asking the user to move from Wi-Fi to mobile data; Ok opens the system
     * Settings screen and leaves this offer dialog open, while Cancel dismisses the offer dialog
     * as well.
     */
    public void showVodafoneDataWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        builder.setTitle("Enable Vodafone mobile data");
        builder.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.show();
    }

    /**
     * Callbacks the host implements; one accepted plan tap makes exactly one of these calls.
     */
    public interface VodafoneOfferListener {
        void onLiteOfferRequested();
        void onTrialOfferRequested();
        void onOneMonthOfferRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host without these callbacks can never show the dialog.
        if(context instanceof VodafoneOfferListener)
            listener = (VodafoneOfferListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement IGoldPriceVodaFone");
    }

    @Override
    public void onClick(View v) {
        // The close button and the back area both only dismiss; only the two plan buttons reach
        // the listener.
        switch (v.getId()) {
            case R.id.gold_vodafone_closebtn : {
                getDialog().dismiss();
            }
            break;
            case R.id.gold_vodafone_back : {
                getDialog().dismiss();
            }
            break;
            case R.id.gold_lite_vodafone_button : {
                // Wi-Fi is checked before eligibility, so a user on Wi-Fi never reaches either
                // callback from this button.
                if (AppUtils.isWifiConnected(getActivity()))
                    showVodafoneDataWarning();
                else {
                    // One button serves two offers: eligible users get the trial callback (the
                    // button label was switched to the free-months text in onCreateView), and
                    // everyone else gets the lite callback.
                    if(AppUtils.isTrialOfferEligible(getActivity())){
                        if(listener != null) {
                            listener.onTrialOfferRequested();
                        }
                    }else {
                        if(listener != null) {
                            listener.onLiteOfferRequested();
                        }
                    }
                }
            }
            break;
            case R.id.gold_one_month_vodafone_button : {
                // This button has no eligibility branch; when Wi-Fi is off it goes straight to the
                // one-month callback.
                if (AppUtils.isWifiConnected(getActivity()))
                    showVodafoneDataWarning();
                else {
                    if(listener != null) {
                        listener.onOneMonthOfferRequested();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isMainActivity = getArguments().getBoolean("isMainActivity1", false);
        }
        // No frame plus a translucent theme lets the inflated layout draw its own card over the
        // activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_price_vodafone, container, false);

        TextView textView = view.findViewById(R.id.gold_plan_vodafone_text_view);
        // Html.fromHtml turns the b tag into bold text in the TextView.
        textView.setText(Html.fromHtml("Special offer for <b>Vodafone Users</b>"));

        LinearLayout closeBtn = view.findViewById(R.id.gold_vodafone_closebtn);
        closeBtn.setOnClickListener(this);

        AppCompatButton goldtrialbtn = view.findViewById(R.id.gold_lite_vodafone_button);
        goldtrialbtn.setOnClickListener(this);

        // Uses the same eligibility check that onClick uses, so the label always matches the
        // callback the button will fire.
        if(AppUtils.isTrialOfferEligible(getActivity())){
            goldtrialbtn.setText(getResources().getString(R.string.try_free_4months));
        }

        // Normal price struck through, followed by the offer price
        TextView goldLitePrice = view.findViewById(R.id.gold_lite_vodafone_price);
        // The rupee sign, a space and the price make "₹ 249.00", which is 8 chars, so the span
        // covers indices 0 to 7 and " ₹ 49.00" stays plain.
        Spannable spannable = new SpannableString("\u20b9" + " " + "249.00" + " " + "\u20b9" + " 49.00");
        spannable.setSpan(new StrikethroughSpan(), 0, ("\u20b9" + " " + "249.00").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goldLitePrice.setText(spannable);

        AppCompatButton goldOneMonthbtn =  view.findViewById(R.id.gold_one_month_vodafone_button);
        goldOneMonthbtn.setOnClickListener(this);
        TextView goldOneMonthPrice = (TextView) view.findViewById(R.id.gold_one_month_vodafone_price);
        Spannable spannable1 = new SpannableString("\u20b9" + " " + "399.00" + " " + "\u20b9" + " 199.00");
        // Same layout as the lite price: the 8-char "₹ 399.00" is struck through and " ₹ 199.00"
        // is not.
        spannable1.setSpan(new StrikethroughSpan(), 0, ("\u20b9" + " " + "399.00").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goldOneMonthPrice.setText(spannable1);

        LinearLayout backLayout = view.findViewById(R.id.gold_vodafone_back);
        backLayout.setOnClickListener(this);

        // With isMainActivity true, the lite plan and its spacer are removed, leaving only the
        // one-month offer on screen.
        if (isMainActivity) {
            View dummyView = view.findViewById(R.id.vodafone_gold_price_vodafone_dummy_view);
            View goldlitelayout = (LinearLayout) view.findViewById(R.id.vodafone_gold_price_lite);

            dummyView.setVisibility(View.GONE);
            goldlitelayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // screen_type is a resource string, so its value follows the device configuration; "2" and
        // "3" set a fraction of the display, while "1" or any other value keeps the default dialog
        // size.
        String screenType = getActivity().getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1")) {
            int orentation = getActivity().getResources().getConfiguration().orientation;
            /**
             * Screen Height and Width
             */
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // These are raw pixel counts from DisplayMetrics, not density-independent units.
            float dpHeight = outMetrics.heightPixels ;
            float dpWidth = outMetrics.widthPixels ;

            if (screenType.equalsIgnoreCase("2")) {
                int width;
                int height;
                if (orentation == Configuration.ORIENTATION_PORTRAIT) {
                    // For example, on a 1200x1920 portrait display this gives 900 by 1056 pixels;
                    // a 1920x1200 landscape display gives 960 by 960.
                    width = (int) (dpWidth * .75);
                    height = (int) (dpHeight * .55);

                } else {
                    width = (int) (dpWidth * .5);
                    height = (int) (dpHeight * .80);
                }
                // Done in onStart because the dialog window exists by this point, so the size
                // applies to what is shown.
                getDialog().getWindow().setLayout(width, height);

                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount=0.75f;
                // Assigning the flags replaces every existing window flag with FLAG_DIM_BEHIND
                // alone, which makes the 0.75 dimAmount take effect.
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
            else if (screenType.equalsIgnoreCase("3")) {
                int width;
                int height;
                if (orentation == Configuration.ORIENTATION_PORTRAIT) {
                    // On a 1200x1920 portrait display this gives 780 by 816 pixels; landscape uses
                    // the same fractions as type 2.
                    width = (int) (dpWidth * .65);
                    height = (int) (dpHeight * .425);

                } else {
                    width = (int) (dpWidth * .5);
                    height = (int) (dpHeight * .80);
                }
                getDialog().getWindow().setLayout(width, height);

                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount=0.75f;
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
        }
    }
}
