/*
 * Shows a frameless, translucent dialog with two subscription offers for one magazine: unlimited
 * gold access or a plan for just that magazine. The factory stores the magazine name and a cdn
 * version in the fragment arguments, onCreate reads them back, and onCreateView puts the name in
 * bold into both offer texts. onStart sizes the window as a fraction of the display, based on a
 * screen-type resource and the orientation. Each offer click logs an engagement event, tells the
 * host through SubscriptionListener, and dismisses; the host must implement that interface by
 * attach time.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;

public class SubscriptionOffers extends DialogFragment implements View.OnClickListener {

    private LinearLayout closeButton;
    private TextView goldText;
    private TextView magazineText;
    private TextView viewPlanButton;
    private TextView goldButton;
    /**
     * Set in onCreate from the arguments and read in onCreateView, so it is null if no arguments
     * were supplied.
     */
    private String magName;

    /**
     * Not used here except to pass it back to the host through onViewPlans.
     */
    private String cdnVersion;
    private SubscriptionListener listener;

    /**
     * Values go in the arguments Bundle, not in fields, so the framework can restore them when it
     * recreates the fragment.
     */
    public static SubscriptionOffers newInstance(String magName, String cdnVersion) {
        SubscriptionOffers fragment = new SubscriptionOffers();
        Bundle args = new Bundle();
        args.putString("magName", magName);
        args.putString("cdnVersion", cdnVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magName = getArguments().getString("magName");
            cdnVersion = getArguments().getString("cdnVersion");
        }
        // Must run before the dialog is created, which happens after onCreate, for the style to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription_offers, container, false);
        closeButton = (LinearLayout) rootView.findViewById(R.id.subscription_offer_closebtn);
        closeButton.setOnClickListener(this);
        goldText = (TextView) rootView.findViewById(R.id.subscription_offer_txt_gold);
        magazineText = (TextView) rootView.findViewById(R.id.subscription_offer_magazine_layout_textview);
        viewPlanButton = (TextView) rootView.findViewById(R.id.subscription_offer_magazine_layout_view_plan);
        goldButton = (TextView) rootView.findViewById(R.id.subscription_offer_maggold_btn);

        // Html.fromHtml turns the b tags into bold spans, so the name is bold and the rest of the
        // sentence is plain.
        String goldMessage = "Get unlimited access to <b>" + magName + "</b> and thousands of other magazines from all over the world";
        goldText.setText(Html.fromHtml(goldMessage));
        String magazineMessage = "Subscribe to only <b>" + magName + "</b> magazine";
        magazineText.setText(Html.fromHtml(magazineMessage));

        viewPlanButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A value of "1" skips all sizing, and an unknown value does too, so the dialog keeps the
        // window size set by the theme.
        String screenType = getActivity().getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1")) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Sizes are fractions of the current display. For example, a 1080x1920 display in
            // portrait gives 810 by 998, because 1920 * .52 = 998.4 is truncated by the int cast.
            if (screenType.equalsIgnoreCase("2")) {
                int dialogWidth;
                int dialogHeight;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogWidth = (int) (width * .75);
                    dialogHeight = (int) (height * .52);
                } else {
                    dialogWidth = (int) (width * .5);
                    dialogHeight = (int) (height * .8);
                }

                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.75f;
                // This assignment replaces all other window flags with FLAG_DIM_BEHIND, which is
                // needed for dimAmount to darken the screen behind the dialog.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            } else if (screenType.equalsIgnoreCase("3")) {
                int dialogWidth;
                int dialogHeight;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogWidth = (int) (width * .70);
                    dialogHeight = (int) (height * .35);
                } else {
                    dialogWidth = (int) (width * .35);
                    dialogHeight = (int) (height * .65);
                }

                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.75f;
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SubscriptionListener, otherwise attaching fails at once
        // rather than later on a click.
        if (context instanceof SubscriptionListener)
            listener = (SubscriptionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach does not call into the old host; onClick
        // checks for null.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscription_offer_maggold_btn:
                HashMap<String, Object> prop = new HashMap<>();
                prop.put("OS", "Android");
                prop.put("Type", "Premium Gold Subscription Page");
                prop.put("Action", "SP - Premium Gold - View Plans");
                prop.put("Page", "Subscription Offers Page");
                // A failure while tracking is only printed, so the host is still notified and the
                // dialog still closes.
                try {
                    AppUtils.trackEngagement(getActivity(), prop);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (listener != null) {
                    listener.onGoldSelected();
                }
                getDialog().dismiss();
                break;
            case R.id.subscription_offer_magazine_layout_view_plan:
                HashMap<String, Object> prop2 = new HashMap<>();
                prop2.put("OS", "Android");
                prop2.put("Type", "Magazine Subscription Page");
                prop2.put("Action", "SP - Magazine - View Plans");
                prop2.put("Page", "Subscription Offers Page");
                try {
                    AppUtils.trackEngagement(getActivity(), prop2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (listener != null) {
                    // Hands back the cdnVersion that came through newInstance, so the host does
                    // not need to keep it.
                    listener.onViewPlans(cdnVersion);
                }
                getDialog().dismiss();
                break;
            // Closing only dismisses the dialog; no event is logged and the listener is not
            // called.
            case R.id.subscription_offer_closebtn:
                getDialog().dismiss();
                break;
        }
    }

    public void dismissDialog() {
        // Checks isAdded first, so a host can call this safely after the fragment has been
        // removed.
        if (isAdded() == true) {
            getDialog().dismiss();
        }
    }

////////////////////////////////////////INTERFACES////////////////////////////////////////

    public interface SubscriptionListener {
        void onViewPlans(String cdnVersion);

        void onGoldSelected();
    }
}
