/*
 * Shows a translucent full-screen offer dialog with two discounted plans, a lite plan and a
 * one-month plan, each with its old price struck through. The host activity must implement
 * OfferListener: onAttach casts the context to it and onDetach clears it. onClick passes plan taps
 * to the listener only when the device is not on Wi-Fi; otherwise it shows a prompt that opens
 * system settings. newInstance stores a flag in the arguments, onCreate reads it, and onCreateView
 * uses it to hide the lite plan. onStart sizes and dims the window according to the screen_type
 * resource.
 */
package com.talvarex.evrorex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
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

public class GoldPriceVodafone extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so every call through it is null-checked in case a
     * click arrives after detach.
     */
    private OfferListener listener;
    /**
     * Copied from the arguments in onCreate before onCreateView runs; when true, the lite plan
     * section is hidden.
     */
    private boolean mainActivity = false;

    /**
     * The flag goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment. The key must match the one read in onCreate.
     */
    public static GoldPriceVodafone newInstance(boolean isMainActivity) {
        GoldPriceVodafone fragment = new GoldPriceVodafone();
        Bundle args = new Bundle();
        args.putBoolean("isMainActivity1", isMainActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mainActivity = getArguments().getBoolean("isMainActivity1", false);
        }
        // STYLE_NO_FRAME with a translucent theme removes the standard dialog frame, so only the
        // inflated layout is drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_price_vodafone, container, false);
        ((TextView) view.findViewById(R.id.gold_plan_vodafone_text_view)).setText(Html.fromHtml("Special offer for <b>Vodafone Users</b>"));
        ((LinearLayout)view.findViewById(R.id.gold_vodafone_closebtn)).setOnClickListener(this);
        final AppCompatButton liteMonthButton = (AppCompatButton) view.findViewById(R.id.gold_lite_vodafone_button);
        liteMonthButton.setOnClickListener(this);
        // Changes the label only. onClick repeats this check to choose between the trial callback
        // and the paid callback.
        if (AppUtils.isFreeTrialAvailable(getActivity()))
        {
            liteMonthButton.setText(getResources().getString(R.string.try_free_4months));
        }
        final TextView liteMonthPrice = (TextView) view.findViewById(R.id.gold_lite_vodafone_price);
        String actualLitePrice = "\u20b9" + " " + "249.00";
        String discountedLitePrice = " " + "\u20b9" + " 49.00";
        // Example: actualLitePrice is one rupee sign, a space and "249.00", which is 8 characters.
        // The span covers indices 0 to 8, so the leading space of the discounted part stays
        // unstruck.
        Spannable liteSpannable = new SpannableString(actualLitePrice + discountedLitePrice);
        liteSpannable.setSpan(new StrikethroughSpan(), 0, actualLitePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        liteMonthPrice.setText(liteSpannable);

        final AppCompatButton goldMonthButton = (AppCompatButton) view.findViewById(R.id.gold_one_month_vodafone_button);
        goldMonthButton.setOnClickListener(this);
        final TextView goldMonthPrice = (TextView) view.findViewById(R.id.gold_one_month_vodafone_price);
        String actualGoldPrice = "\u20b9" + " " + "399.00";
        String currentGoldPrice = " " + "\u20b9" + " 199.00";
        // Same layout as the lite price: "₹ 399.00" is 8 characters, so only that part is struck
        // through.
        Spannable goldSpannable = new SpannableString(actualGoldPrice + currentGoldPrice);
        goldSpannable.setSpan(new StrikethroughSpan(), 0, actualGoldPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goldMonthPrice.setText(goldSpannable);

        ((LinearLayout)view.findViewById(R.id.gold_vodafone_back)).setOnClickListener(this);

        // Removes the spacer view and the lite plan, so only the one-month offer remains.
        if (mainActivity) {
            View viewVodafone = (View) view.findViewById(R.id.vodafone_gold_price_vodafone_dummy_view);
            LinearLayout liteLayout = (LinearLayout) view.findViewById(R.id.vodafone_gold_price_lite);
            viewVodafone.setVisibility(View.GONE);
            liteLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        String screenType = getActivity().getResources().getString(R.string.screen_type);
        // Screen type "1" keeps the window size from the theme. "2" and "3" size the window as a
        // fraction of the display. Any other value changes nothing.
        if (!screenType.equalsIgnoreCase("1")) {
            int screenOrientation = getActivity().getResources().getConfiguration().orientation;
            int w;
            int h;
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (screenType.equalsIgnoreCase("2")) {
                // Orientation 1 is portrait. Example: a 1080x1920 portrait display with type "2"
                // gives w=810 and h=1056.
                if (screenOrientation == 1) {
                    w = (int) (width * 0.75);
                    h = (int) (height * 0.55);
                } else {
                    w = (int) (width * 0.50);
                    h = (int) (height * 0.80);
                }
                getDialog().getWindow().setLayout(w, h);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.75f;
                // Plain assignment replaces any existing window flags with FLAG_DIM_BEHIND alone.
                // That flag is what makes dimAmount take effect.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            } else if (screenType.equalsIgnoreCase("3")) {
                // Example: a 1080x1920 portrait display with type "3" gives w=702 and h=816.
                // Landscape uses the same fractions as type "2".
                if (screenOrientation == 1) {
                    w = (int) (width * 0.65);
                    h = (int) (height * 0.425);
                } else {
                    w = (int) (width * 0.50);
                    h = (int) (height * 0.80);
                }
                getDialog().getWindow().setLayout(w, h);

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
        // A host that does not implement the interface fails here at attach time rather than on
        // the first click.
        if (context instanceof OfferListener) {
            listener = (OfferListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IGoldPriceVodaFone");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gold_lite_vodafone_button:
                // The offer needs mobile data; on Wi-Fi the user is asked to switch
                if (!AppUtils.isWifiConnected(getActivity()))
                {
                    // A free trial leads to onLiteTrialClicked, otherwise to onLiteClicked, which
                    // matches the label set in onCreateView.
                    if (AppUtils.isFreeTrialAvailable(getActivity())) {
                        if (listener != null) {
                            listener.onLiteTrialClicked();
                        }
                    }
                    else
                    {
                        if (listener != null) {
                            listener.onLiteClicked();
                        }
                    }
                }
                else {
                    showEnableMobileDataDialog();
                }
                break;

            case R.id.gold_one_month_vodafone_button:
                // The one-month plan has no trial variant but uses the same Wi-Fi check as the
                // lite plan.
                if (!AppUtils.isWifiConnected(getActivity()))
                {
                    if (listener != null) {
                        listener.onOneMonthClicked();
                    }
                }
                else
                {
                    showEnableMobileDataDialog();
                }
                break;

            // The back and close controls both just dismiss the dialog.
            case R.id.gold_vodafone_back:
                getDialog().dismiss();
                break;

            case R.id.gold_vodafone_closebtn:
                getDialog().dismiss();
                break;

            default:
                break;
        }
    }

    public void showEnableMobileDataDialog() {
        // The theme wrapper gives the alert a light device-default look, separate from the
        // translucent style this fragment uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        builder.setTitle("Enable Vodafone mobile data");
        builder.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");

        String positiveText = "Ok";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This opens the main settings screen. The offer dialog stays open
                        // underneath, so the user can tap a plan again after switching networks.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });

        String negativeText = "Cancel";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The anonymous listener has no dismiss method, so this call dismisses the
                        // whole offer fragment. The alert itself closes on any button press.
                        dismiss();
                    }
                });

        builder.show();
    }

    /**
     * The host activity implements these methods. Each one matches a purchase path chosen in
     * onClick: paid lite, lite trial or one month.
     */
    public interface OfferListener {
        void onLiteClicked();

        void onLiteTrialClicked();

        void onOneMonthClicked();
    }
}
