/*
 * Shows a subscription offer dialog with three plans (one year, one month and Lite), whose prices
 * come from hard-coded tables keyed by the ForexPrice currency code and, for the yearly plan only,
 * by AppUtils.isFamilyPlan. onCreate reads the arguments, onCreateView fills the price fields
 * through loadPrices and then buildLiteText before labelling the buttons, and onStart resizes and
 * dims the window according to the screen_type resource. A tap on a plan either opens a
 * GoldPurchaseDialog when the stored user's country code is "IN" or hands the purchase to the host
 * activity through GoldPurchaseListener, then dismisses this dialog.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.AppCompatButton;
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
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.GoldPurchaseDialog;
import com.talvarex.evrorex.utils.SkuIds;

import java.util.HashMap;

/**
 * The host activity must implement GoldPurchaseListener or attaching throws. The price and
 * currency fields are instance state written during onCreateView and read later by onClick, so
 * they only hold values once onCreateView has run.
 */
public class GoldPriceFragment extends DialogFragment implements View.OnClickListener{
    /**
     * The *Converted values are plan prices multiplied by the forexPrice dcr and rounded to two
     * decimals; for USD and any unlisted currency they are copied unchanged instead.
     */
    private String magName, oneMonthPriceConverted, oneYearPriceConverted;
    /**
     * oneMonthPrice, oneYearPrice and litePrice are the local price strings shown on screen and
     * sent to purchases; currencyCode is written by both price builders, so whichever runs last
     * decides its value.
     */
    private String oneYearPrice, oneMonthPrice, currencySymbol, liteCurrencySymbol, currencyCode,litePrice,litePriceConverted;
    /**
     * loadPrices and buildLiteText dereference this without a null check, so the fragment has to
     * be created through newInstance with a non-null price.
     */
    private ForexPrice forexPrice;
    /**
     * Set in onAttach and cleared in onDetach; onClick checks it for null before each call.
     */
    private GoldPurchaseListener listener;

    /**
     * Read from MagazineDatabase in onCreateView; onClick uses its country code to choose between
     * the in-app purchase dialog and the listener.
     */
    private UserDetails userDetails;

    /**
     * Passes both values through the argument bundle, so the system can restore them if it
     * recreates the fragment.
     */
    public static GoldPriceFragment newInstance(ForexPrice forexPrice, String magName) {
        GoldPriceFragment fragment = new GoldPriceFragment();
        Bundle args = new Bundle();
        args.putString("magName", magName);
        args.putParcelable("forexPrice", forexPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments magName and forexPrice stay null, and onCreateView then fails as soon
        // as loadPrices reads forexPrice.
        if (getArguments() != null) {
            magName = getArguments().getString("magName");
            forexPrice = getArguments().getParcelable("forexPrice");
        }
        // Must be called here, before the dialog is created, for the frameless translucent style
        // to take effect; onStart later overrides the size for screen types "2" and "3".
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_price, container, false);


        // Both builders must run before the views below are labelled, since the labels read the
        // fields they fill. buildLiteText runs second, so its currencyCode is the one onClick
        // uses: for CAD, loadPrices sets USD and buildLiteText then sets CAD.
        loadPrices("1");
        buildLiteText();

        MagazineDatabase databaseHelper = new MagazineDatabase(getContext());

        // Opens the database only when the helper reports it closed, then reads the stored user
        // details that every purchase branch of onClick relies on.
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.openDatabase();
        }

        userDetails = databaseHelper.getUserDetails();
        LinearLayout close=view.findViewById(R.id.gold_offer_closebtn);
        close.setOnClickListener(this);
        AppCompatButton buy1yearButton = view.findViewById(R.id.gold_one_year_price_button);
        buy1yearButton.setOnClickListener(this);
        // The year and Lite prices go on the buttons themselves, the month price into a separate
        // TextView; all show the unconverted local price with a space after the symbol, e.g. "$
        // 99.99".
        buy1yearButton.setText(currencySymbol + " " + oneYearPrice);
        AppCompatButton oneMonthButton = view.findViewById(R.id.gold_one_month_button);
        oneMonthButton.setOnClickListener(this);
        TextView tv_monthprice = view.findViewById(R.id.gold_one_month_price);
        tv_monthprice.setText(currencySymbol + " " + oneMonthPrice);
        AppCompatButton LiteButton = view.findViewById(R.id.gold_lite_button);
        LiteButton.setOnClickListener(this);
        TextView tv_Litemonthprice = view.findViewById(R.id.gold_lite_price);
        LiteButton.setText(liteCurrencySymbol + " " + litePrice);
        TextView tvInfoGetGoldMag = view.findViewById(R.id.gold_plan_text_view);
        // Html.fromHtml renders the <b> tag so the magazine name appears bold inside the sentence.
        tvInfoGetGoldMag.setText(Html.fromHtml("Get unlimited access to <b>" + magName + "</b> and thousands of other magazines from all over the world"));
        // Reports that this popup was shown, with the page name and platform as event properties.
        HashMap<String, Object> propertyList = new HashMap<>();
        propertyList.put("Page", "Mag Subscription popup - Gold");
        propertyList.put("OS", "Android");
        AppUtils.trackEngagement(getContext(), propertyList);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time instead of later when a plan is tapped, so a host missing the
        // interface is caught as soon as the dialog is shown.
        if (context instanceof GoldPurchaseListener) {
            listener = (GoldPurchaseListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IGoldPriceFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops this fragment from holding the activity after detach; any
        // later tap on a non-"IN" path then does nothing.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // "1" keeps the default window size, "2" and "3" apply percentages of the display size,
        // and any other value also leaves the window unchanged.
        String screenType = getActivity().getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1")) {

            int orientation = getActivity().getResources().getConfiguration().orientation;
            //get width and height to calculate % and set layout with code
            DisplayMetrics display = new DisplayMetrics();
            // Reads the full display size in pixels; the branches below scale these values before
            // applying them to the dialog window.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
            int width = display.widthPixels;
            int height = display.heightPixels;

            // Example for "2": a 1080 x 1920 portrait display gives 864 x 1440 (80% and 75%), and
            // a 1920 x 1080 landscape display gives 1248 x 972 (65% and 90%); the int casts drop
            // any fraction.
            if (screenType.equalsIgnoreCase("2")) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    double d = width * 0.8;//set your width maximum here by % or just set width in dp
                    width = (int) d;
                    d = height * 0.75;//set your maximum  height here by % or just set width  in dp
                    height = (int) d;
                } else {
                    double d = width * 0.65;
                    width = (int) d;
                    d = height * 0.9;
                    height = (int) d;
                }


                // The size is set before the attributes are fetched, so wlp already carries the
                // new width and height when it is written back.
                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                // Dims the activity behind at 80%. Assigning flags replaces every flag previously
                // held in the attributes with FLAG_DIM_BEHIND alone rather than adding to them.
                wlp.dimAmount = 0.8f;
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            } else if (screenType.equalsIgnoreCase("3")) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    double d = width * 0.7;//set your width maximum here by % or just set width in dp
                    width = (int) d;
                    d = height * 0.45;//set your maximum  height here by % or just set width  in dp
                    height = (int) d;
                } else {
                    double d = width * 0.65;
                    width = (int) d;
                    d = height * 0.9;
                    height = (int) d;
                }

                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.dimAmount = 0.8f;
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
        }
    }

    /**
     * Fills the month and year prices, their converted forms, currencySymbol and currencyCode for
     * the ForexPrice currency, and returns the get_gold_dec string from every branch. A code not
     * listed, CAD included, falls through to the last branch and gets USD values.
     */
    private String loadPrices(String magCode) {
        String code = forexPrice.getCurrencyCodes();
        String dcr = forexPrice.getForexDcr();
        String finalPrice = "";
        // A null currency code throws NullPointerException at this first comparison.
        if (code.equals("INR")) {
            oneMonthPrice = "399.00";
            currencyCode = "INR";
            // Float.parseFloat throws NumberFormatException when dcr is not a number; the float
            // product is widened to double before rounding.
            double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneMonthPrice);
            // Rounds to two decimals: with dcr "0.5", 0.5 times 399 is 199.5, times 100 is 19950,
            // and dividing back gives 199.5.
            oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
            // String.valueOf does not pad, so 199.50 is stored as "199.5" rather than "199.50".
            oneMonthPriceConverted = String.valueOf(oneMonthPriceDouble);

            currencySymbol = "\u20B9";
            // The family plan changes only the yearly price; the monthly price is fixed per
            // currency.
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "1499.00";
            } else {
                oneYearPrice = "3999.00";
            }

            double oneYearPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneYearPrice);
            oneYearPriceDouble = Math.round(oneYearPriceDouble * 100.0) / 100.0;
            oneYearPriceConverted = String.valueOf(oneYearPriceDouble);

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else if (code.equals("ZAR")) {
            oneMonthPrice = "79.99";
            currencyCode = "ZAR";
            double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneMonthPrice);
            oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
            oneMonthPriceConverted = String.valueOf(oneMonthPriceDouble);
            currencySymbol = "R";
            if (AppUtils.isFamilyPlan(getContext())) {
                // The family yearly price here has no decimal part; it is passed unchanged to the
                // button label and to purchases.
                oneYearPrice = "449";
            } else {
                oneYearPrice = "699.99";
            }

            double oneYearPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneYearPrice);
            oneYearPriceDouble = Math.round(oneYearPriceDouble * 100.0) / 100.0;
            oneYearPriceConverted = String.valueOf(oneYearPriceDouble);

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else if (code.equals("AUD")) {
            oneMonthPrice = "9.99";
            currencyCode = "AUD";
            double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneMonthPrice);
            oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
            oneMonthPriceConverted = String.valueOf(oneMonthPriceDouble);
            currencySymbol = "$";
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "49.99";
            } else {
                oneYearPrice = "99.99";
            }

            double oneYearPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneYearPrice);
            oneYearPriceDouble = Math.round(oneYearPriceDouble * 100.0) / 100.0;
            oneYearPriceConverted = String.valueOf(oneYearPriceDouble);

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else if (code.equals("SGD")) {
            oneMonthPrice = "9.99";
            currencyCode = "SGD";
            double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneMonthPrice);
            oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
            oneMonthPriceConverted = String.valueOf(oneMonthPriceDouble);
            currencySymbol = "$";
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "49.99";
            } else {
                oneYearPrice = "99.99";
            }

            double oneYearPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneYearPrice);
            oneYearPriceDouble = Math.round(oneYearPriceDouble * 100.0) / 100.0;
            oneYearPriceConverted = String.valueOf(oneYearPriceDouble);

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else if (code.equals("GBP")) {
            oneMonthPrice = "9.99";
            currencyCode = "GBP";
            double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneMonthPrice);
            oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
            oneMonthPriceConverted = String.valueOf(oneMonthPriceDouble);
            currencySymbol = "\u00A3";
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "49.99";
            } else {
                oneYearPrice = "99.99";
            }

            double oneYearPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneYearPrice);
            oneYearPriceDouble = Math.round(oneYearPriceDouble * 100.0) / 100.0;
            oneYearPriceConverted = String.valueOf(oneYearPriceDouble);

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else if (code.equals("USD")) {
            oneMonthPrice = "9.99";
            currencyCode = "USD";
            oneMonthPriceConverted = "9.99";
            currencySymbol = "$";
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "49.99";
                oneYearPriceConverted = "49.99";
            } else {
                oneYearPrice = "99.99";
                oneYearPriceConverted = "99.99";
            }

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else if (code.equals("EUR")) {
            oneMonthPrice = "9.99";
            currencyCode = "EUR";
            double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneMonthPrice);
            oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
            oneMonthPriceConverted = String.valueOf(oneMonthPriceDouble);
            currencySymbol = "\u20AC";
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "49.99";
            } else {
                oneYearPrice = "99.99";
            }

            double oneYearPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(oneYearPrice);
            oneYearPriceDouble = Math.round(oneYearPriceDouble * 100.0) / 100.0;
            oneYearPriceConverted = String.valueOf(oneYearPriceDouble);

            finalPrice = getResources().getString(R.string.get_gold_dec);
        } else {
            oneMonthPrice = "9.99";
            currencyCode = "USD";
            oneMonthPriceConverted = "9.99";
            currencySymbol = "$";
            if (AppUtils.isFamilyPlan(getContext())) {
                oneYearPrice = "49.99";
                oneYearPriceConverted = "49.99";
            } else {
                oneYearPrice = "99.99";
                oneYearPriceConverted = "99.99";
            }

            finalPrice = getResources().getString(R.string.get_gold_dec);
        }
        return finalPrice;
    }

    /**
     * Fills litePrice, litePriceConverted, liteCurrencySymbol and currencyCode for the Lite plan
     * and returns an HTML snippet: a coloured "GOLD Lite:" label, the get_gold_dec_lite text, the
     * price in red and the per_month text. Unlike loadPrices it has a CAD branch and no
     * family-plan variant.
     */
    private String buildLiteText() {
            String goldLiteText = "";

            String code = forexPrice.getCurrencyCodes();
            String dcr = forexPrice.getForexDcr();
            if (code.equals("INR"))
            {
                litePrice="249.00";
                currencyCode = "INR";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);

                liteCurrencySymbol = "\u20B9";
                // In the snippet the symbol sits directly against the unconverted litePrice, e.g.
                // "$4.99", with no space, unlike the button label set in onCreateView.
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);
            }
            else if (code.equals("ZAR"))
            {
                litePrice = "49.99";
                currencyCode = "ZAR";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);
                liteCurrencySymbol = "R";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else if (code.equals("AUD"))
            {
                litePrice = "4.99";
                currencyCode = "AUD";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);
                liteCurrencySymbol = "$";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else if (code.equals("CAD"))
            {
                litePrice = "4.99";
                currencyCode = "CAD";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);
                liteCurrencySymbol = "$";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else if (code.equals("SGD"))
            {
                litePrice = "5.99";
                currencyCode = "SGD";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);
                liteCurrencySymbol ="$";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else if (code.equals("GBP"))
            {
                litePrice = "4.99";
                currencyCode = "GBP";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);
                liteCurrencySymbol = "\u00A3";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else if (code.equals("USD"))
            {
                // USD uses the local Lite price as its converted value without parsing dcr.
                litePrice = "4.99";
                currencyCode = "USD";
                litePriceConverted = "4.99";
                liteCurrencySymbol = "$";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else if (code.equals("EUR"))
            {
                litePrice = "4.99";
                currencyCode = "EUR";
                double oneMonthPriceDouble = Float.parseFloat(dcr) * Float.parseFloat(litePrice);
                oneMonthPriceDouble = Math.round(oneMonthPriceDouble * 100.0) / 100.0;
                litePriceConverted = String.valueOf(oneMonthPriceDouble);
                liteCurrencySymbol = "\u20AC";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            else
            {
                // Any other code gets the USD Lite price, symbol and code.
                litePrice = "4.99";
                currencyCode = "USD";
                litePriceConverted = "4.99";
                liteCurrencySymbol = "$";
                goldLiteText = "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>" + liteCurrencySymbol + litePrice + "</font> " + getResources().getString(R.string.per_month);

            }
            return goldLiteText;
    }

    @Override
    public void onClick(View view) {
        // Each purchase branch dismisses this dialog only after handing off; on a non-"IN" path
        // with a null listener nothing happens and the dialog stays open.
        switch (view.getId()) {
            case R.id.gold_offer_closebtn:
                // The close control only dismisses the dialog; no purchase or listener call is
                // made.
                getDialog().dismiss();
                break;
            case R.id.gold_lite_button:
                // Routing depends on the stored user's country code, not on the currency: "IN"
                // users get GoldPurchaseDialog with the Lite price, others reach the host's
                // buyLite. A null userDetails or country code throws here.
                if (userDetails.getCountry_Code().equals("IN")) {
                    new GoldPurchaseDialog(getContext(), currencyCode, litePrice, "goldLite").show();
                    getDialog().dismiss();
                } else {
                    if (listener != null) {
                        listener.buyLite(currencyCode, litePrice, 1, "");
                        getDialog().dismiss();
                    }
                }
                break;
            case R.id.gold_one_year_price_button:
                if (userDetails.getCountry_Code().equals("IN")) {
                    GoldPurchaseDialog goldPurchaseDialog=null;
                    // Picks between the family SKU variant and the regular yearly variant of the
                    // in-app dialog.
                    if(AppUtils.isFamilyPlan(getContext())) {
                        goldPurchaseDialog=new GoldPurchaseDialog(getContext(), SkuIds.GOLD_FAMILY, oneMonthPriceConverted, "gold1yearfamily",true);
                      }
                    else
                    {
                        goldPurchaseDialog=new GoldPurchaseDialog(getContext(), currencyCode, oneYearPrice, "gold1year");
                    }
                    goldPurchaseDialog.show();
                    getDialog().dismiss();
                } else {
                    if (listener != null) {
                        // The host receives the currency code and the unconverted yearly price,
                        // which already reflects the family-plan choice made in loadPrices.
                        listener.buyOneYear(currencyCode, oneYearPrice, 1, "");
                        getDialog().dismiss();
                    }
                }
                break;
            case R.id.gold_one_month_button:
                // The monthly in-app dialog needs both the AppUtils switch and an "IN" user; in
                // every other case the host's buyOneMonth receives the unconverted oneMonthPrice.
                if (AppUtils.isGoldMonthlyDialogEnabled(getContext()) && userDetails.getCountry_Code().equals("IN")) {
                    new GoldPurchaseDialog(getContext(), currencyCode, litePrice, "gold1month").show();
                    getDialog().dismiss();
                } else {
                    if (listener != null) {
                        listener.buyOneMonth(currencyCode, oneMonthPrice, 1, "");
                        getDialog().dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Implemented by the host activity, as onAttach checks. Every call from this fragment passes
     * currencyCode as the first argument, an unconverted local price string, quantity 1 and an
     * empty display text.
     */
    public interface GoldPurchaseListener {
        void buyOneYear(String countryCode, String price, int quantity, String fullText2Display);

        void buyOneMonth(String countryCode, String price, int quantity, String fullText2Display);
        void buyLite(String countryCode, String price, int quantity, String fullText2Display);
    }
}
