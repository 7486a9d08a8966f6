/*
 * A frameless, translucent dialog offering two subscription choices for one magazine: the
 * all-magazines Gold plan or a plan for that magazine alone. onCreate reads the magName and
 * cdnVersion arguments. magName goes into both texts in onCreateView, and cdnVersion is handed to
 * the magazine-plan callback. Each plan tap logs an engagement event, calls the host's
 * SubscriptionPlanListener and dismisses the dialog, while onStart sizes and dims the window
 * according to the screen_type resource.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;

public class SubscriptionOffersFragment extends DialogFragment implements View.OnClickListener {

    private TextView goldText,magazineText, goldButton, viewPlanButton;
    private LinearLayout closeButton;
    /**
     * Read from the magName argument; if it is absent, string concatenation renders it as the text
     * null.
     */
    private String magName;
    private SubscriptionPlanListener listener;
    /**
     * Passed through unchanged to onMagazinePlanSelected and never displayed.
     */
    private String cdnVersion;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * data comes in through arguments instead.
     */
    public SubscriptionOffersFragment() {
    }

    /**
     * isAdded guards the getDialog call for callers outside the fragment's active state; when the
     * fragment is not added, nothing happens.
     */
    public void dismissIfAdded() {
        if(isAdded()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching throws unless the host implements SubscriptionPlanListener.
        if(context instanceof SubscriptionPlanListener)
            listener = (SubscriptionPlanListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscription_offer_closebtn:
                getDialog().dismiss();
                break;
            case R.id.subscription_offer_maggold_btn:
                HashMap<String, String> lastvod = new HashMap<>();
                lastvod.put("OS", "Android");
                lastvod.put("Landing Page", "Gold Subscription Page");
                lastvod.put("Engagement", "SP - Evrorex Gold - View Plans");
                lastvod.put("Page", "Subscription Offers Page");

                // A tracking failure is caught and printed, so the callback and the dismiss below
                // still run.
                try {
                    AppUtils.trackEngagement(getActivity(), lastvod);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener is called before dismiss, so the host acts while this dialog is
                // still showing.
                if(listener != null) {
                    listener.onGoldPlanSelected();
                }
                getDialog().dismiss();
                break;
            case R.id.subscription_offer_magazine_layout_view_plan:
                HashMap<String, String> lastvod1 = new HashMap<>();
                lastvod1.put("OS", "Android");
                lastvod1.put("Landing Page", "Magazine Subscription Page");
                lastvod1.put("Engagement", "SP - Magazine - View Plans");
                lastvod1.put("Page", "Subscription Offers Page");

                try {
                    AppUtils.trackEngagement(getActivity(), lastvod1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(listener != null) {
                    // The magazine plan receives the cdnVersion argument, which may be null if it
                    // was never supplied.
                    listener.onMagazinePlanSelected(cdnVersion);
                }
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magName = getArguments().getString("magName");
            cdnVersion = getArguments().getString("cdnVersion");
        }

        // No frame plus a translucent theme lets the layout draw its own card over the dimmed
        // activity.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_offers, container, false);

        closeButton = view.findViewById(R.id.subscription_offer_closebtn);
        closeButton.setOnClickListener(this);
        goldText = view.findViewById(R.id.subscription_offer_txt_gold);
        magazineText = view.findViewById(R.id.subscription_offer_magazine_layout_textview);
        viewPlanButton = view.findViewById(R.id.subscription_offer_magazine_layout_view_plan);
        goldButton = view.findViewById(R.id.subscription_offer_maggold_btn);
        // Html.fromHtml shows the magazine name in bold in both sentences.
        goldText.setText(Html.fromHtml("Get unlimited access to <b>" + magName + "</b> and thousands of other magazines from all over the world"));
        magazineText.setText(Html.fromHtml("Subscribe to only <b>" + magName + "</b> magazine"));
        viewPlanButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);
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
        String screenType = getActivity().getResources().getString(R.string.screen_type);

        // screen_type "1" or any value other than "2" or "3" keeps the default dialog size and no
        // dimming.
        if (!screenType.equalsIgnoreCase("1")) {
            int orentation = getActivity().getResources().getConfiguration().orientation;
            /**
             * Screen Height and Width
             */
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float dpHeight = outMetrics.heightPixels ;
            float dpWidth = outMetrics.widthPixels ;

            if (screenType.equalsIgnoreCase("2")) {
                int width;
                int height;
                if (orentation == Configuration.ORIENTATION_PORTRAIT) {
                    // For example, on a 1200x1920 portrait display this gives 900 by 998 pixels
                    // (1920 times 0.52 is 998.4, truncated).
                    width = (int) (dpWidth * .75);
                    height = (int) (dpHeight * .52);

                } else {
                    width = (int) (dpWidth * .5);
                    height = (int) (dpHeight * .80);
                }
                getDialog().getWindow().setLayout(width, height);

                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount=0.75f;
                // Assigning the flags replaces every window flag with FLAG_DIM_BEHIND alone, which
                // applies the 0.75 dim.
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
            else if (screenType.equalsIgnoreCase("3")) {
                int width;
                int height;
                if (orentation == Configuration.ORIENTATION_PORTRAIT) {
                    // On 1200x1920 portrait this gives 840 by 672; on 1920x1200 landscape the
                    // branch below gives 672 by 780.
                    width = (int) (dpWidth * .70);
                    height = (int) (dpHeight * .35);

                } else {
                    width = (int) (dpWidth * .35);
                    height = (int) (dpHeight * .65);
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

    /**
     * Implemented by the host activity; each method is called once per tap, just before the dialog
     * dismisses.
     */
    public interface SubscriptionPlanListener {
        void onMagazinePlanSelected(String cdnVersion);
        void onGoldPlanSelected();
    }
}
