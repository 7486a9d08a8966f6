/*
 * Shows a subscription offer dialog with a monthly gold price, an annual gold price and an annual
 * family price, and sends each tap to either a purchase dialog or the host activity. onCreateView
 * gets the billing helper from the host activity. It then loads the user's details and the first
 * forex rate row for their country from the local database, and calls setupPricesAndClicks. That
 * method first fills the shared price fields through calculateGoldPrices and then
 * calculateFamilyPrices. Those pick fixed local prices by currency code and multiply them by the
 * rate. It then uses store SKU prices where the billing helper has them and builds the HTML labels
 * and click handlers. Users whose country code is IN buy through GoldPurchaseDialog; all others
 * are routed through the SubscriptionPlanListener that onAttach requires.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.cardview.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.IssueActivity;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.GoldPurchaseDialog;
import com.talvarex.evrorex.utils.SkuIds;
import com.talvarex.evrorex.utils.AppUtils;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog fragment whose host must implement SubscriptionPlanListener. Billing data is read only
 * when the host is IssueActivity, HomeActivity or IssueActivityNew.
 */
public class IsOfferAvailable extends DialogFragment {
    /**
     * Borrowed from the host activity in onCreateView. It stays null for any other host, and then
     * every SKU lookup below is skipped in favour of the locally calculated prices.
     */
    private IabHelper mIabHelper;


    private String mQuantity = "1";

    private ImageView mCloseButton;
    private MagazineDatabase mDatabase;
    private UserDetails mUserDetails;
    private TextView mGoldPurchaseBtn;
    private TextView mGoldPurchaseAnnualBtn;
    private TextView mAnnualFamilyOffer;
    private TextView mTxtGold;
    private TextView mTxtGoldLite;
    private TextView mMonthlyPriceOffer;
    private CardView mFamilyCard;
    private Button mAccessFamilyButton;
    private FrameLayout mFrameLayout;

    //Prices fetched from db
    private String mCurrencyCode;
    /**
     * Rates for the user's country from the database; only the first row's currency code and
     * multiplier are ever read.
     */
    private ArrayList<Forex> mForexList;
    /**
     * Numeric string that the converted branches multiply local prices by; it is "1" when the
     * country has no rate rows.
     */
    private String mForexDcr;

    /**
     * Local monthly gold price shown when store billing is unavailable, e.g. "399.00" for INR.
     */
    private String mRoundedGoldPrice;
    private String mRoundedFamilyPrice;
    private String mGoldLite = "";
    private String mGoldPrice = "";
    private String mFamilyPrice = "";
    private String mGoldCountryPrice;
    /**
     * Display form of the converted monthly price with a "USD " prefix; only toString reads it.
     */
    private String mGoldPriceinUSD;
    /**
     * Converted annual price handed to the family purchase paths, either computed from mForexDcr
     * or fixed for USD and unlisted currencies.
     */
    private String mGoldFamilyPrice;
    private String mGoldPriceFull;
    /**
     * Plain decimal form of the converted monthly price, passed to onGoldMonthlyTapped.
     */
    private String mGoldPriceInUsd;
    /**
     * Local annual gold price used when the store has no SKU details for the yearly plan;
     * calculateFamilyPrices may overwrite it.
     */
    private String mGoldPriceYearly;
    private String mPriceinUSD="";
    /**
     * Prefix placed before every per-month figure in the labels, e.g. "₹", "R", "£", "€" or "$".
     */
    private String mCurrencySymbol="";
    private String mExtraPrice="";
    /**
     * Local annual family price used as the fallback when the store has no family SKU details.
     */
    private String mFamilyPriceAnnual;
    /**
     * Converted annual gold price, always set by calculateGoldPrices and passed to the yearly
     * purchase paths.
     */
    private String mYearlyOfferPrice;
    /**
     * Set in onAttach and cleared in onDetach; every click handler checks it for null before
     * calling it.
     */
    private SubscriptionPlanListener mListener;


    /**
     * Takes no arguments and sets no Bundle; all state is loaded in onCreateView.
     */
    public static IsOfferAvailable newInstance() {
        return new IsOfferAvailable();
    }
    public IsOfferAvailable()
    {
        // Keeps mForexList non-null until onCreateView replaces it with the database result.
        mForexList= new ArrayList<>();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.magztergold_mobile_secondnew, container, false);
        // Only these three host types expose a billing helper here; with any other host mIabHelper
        // stays null and the price code below falls back to local values.
        if( getActivity() instanceof IssueActivity)
        {
            IssueActivity issueActivity = (IssueActivity)getActivity();

            this.mIabHelper = issueActivity.getIabHelper();
        }
        else if( getActivity() instanceof HomeActivity)
        {
            HomeActivity homeActivity = (HomeActivity)getActivity();

            this.mIabHelper = homeActivity.getIabHelper();
        }
        else if(getActivity() instanceof IssueActivityNew)
        {
            IssueActivityNew issueActivityNew = (IssueActivityNew)getActivity();

            this.mIabHelper = issueActivityNew.getIabHelper();
        }
        // A transparent window background means only the inflated layout draws the dialog's
        // visible area.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mDatabase = new MagazineDatabase(getActivity());
        // The wrapper is new on every call, but the database behind it may already be open, so it
        // is opened only when the check says it is closed.
        if (!mDatabase.getDatabase().isOpen())
            mDatabase.openDatabase();

        mTxtGold=(TextView)view.findViewById(R.id.txt_gold);
        mTxtGoldLite=(TextView)view.findViewById(R.id.txt_gold_lite);
        mGoldPurchaseBtn=(TextView)view.findViewById(R.id.goldPurchaseBtn);
        mAnnualFamilyOffer=(TextView)view.findViewById(R.id.anuual_familyoffer);
        mMonthlyPriceOffer=(TextView)view.findViewById(R.id.monthly_price_offer);
        mCloseButton=(ImageView)view.findViewById(R.id.subscription_closebtn_textview);
        mGoldPurchaseAnnualBtn=(TextView)view.findViewById(R.id.goldPurchaseAnnualBtn);
        mFamilyCard=(CardView)view.findViewById(R.id.family_card_view);
        mAccessFamilyButton=(Button)view.findViewById(R.id.btn_access_family);
        mFrameLayout =(FrameLayout)view.findViewById(R.id.framelayout1);

        mUserDetails = mDatabase.getUserDetails();
        // Rates are looked up by the user's country code, so mUserDetails must be loaded first.
        mForexList=mDatabase.getForexRates(mUserDetails.getCountry_Code());
        // With no rate row the fragment prices in USD with a multiplier of 1. The USD branch of
        // both calculators uses fixed prices and never reads the multiplier.
        if(mForexList.size()==0)
        {
            mCurrencyCode="USD";
            mForexDcr="1";
        }
        else
        {
            mCurrencyCode=mForexList.get(0).getCurrencyCode();
            mForexDcr=mForexList.get(0).getDcr();
        }
        // Must run after mCurrencyCode and mForexDcr are set, because both calculators switch on
        // the code and parse the multiplier with Float.parseFloat.
        setupPricesAndClicks();
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart, once the dialog is being shown, to the fixed popup
        // dimensions from resources.
        final int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        final int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks SubscriptionPlanListener fails at once with a
        // RuntimeException, so the handlers always find a listener while attached.
        if (context instanceof SubscriptionPlanListener) {
            mListener = (SubscriptionPlanListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops the null-checked handlers from calling into an activity this
        // fragment has left.
        mListener = null;
    }

    //show the prices and handle button clicks
    private void setupPricesAndClicks() {
        // The order matters. calculateFamilyPrices runs second and reassigns shared fields such as
        // mCurrencySymbol, mGoldPriceInUsd and, in several branches, mGoldPriceYearly, so its
        // values are the ones the labels and handlers read.
        calculateGoldPrices();
        calculateFamilyPrices();

        HashMap<String, Object> magazineLastOpened = new HashMap<String, Object>();
        magazineLastOpened.put("Page", "Mag Subscription popup - Gold");
        magazineLastOpened.put("OS", "Android");
        // Records that this popup was shown, tagged with a page name and the OS.
        AppUtils.trackEngagement(getContext(), magazineLastOpened);

        String goldPriceMonthly;
        // Three cases: with store billing and a helper, the store's formatted price is shown; with
        // store billing but no helper, a fixed "$ 9.99" is shown; without store billing, the local
        // symbol plus mRoundedGoldPrice is shown, e.g. "₹399.00".
        if (AppUtils.isStoreBillingAvailable(getActivity())) {
            if(mIabHelper != null) {
                SkuDetails mMonthlySkuDetails = mIabHelper.getSKUDetails(SkuIds.GOLD_MONTHLY_PRICE, true);
                goldPriceMonthly = mMonthlySkuDetails.getPrice();
            }else {
                goldPriceMonthly = "$ 9.99";
            }
        } else {
            goldPriceMonthly = mCurrencySymbol + mRoundedGoldPrice;
        }
        String familyPriceAnnual;
        // With no helper, or no SKU details for the family plan, the local annual family price
        // from calculateFamilyPrices is used instead.
        if(mIabHelper != null) {
            SkuDetails mFamilyAnnualSkuDetails = mIabHelper.getSKUDetails(SkuIds.FAMILY_YEARLY, true);
            if (mFamilyAnnualSkuDetails != null) {
                familyPriceAnnual = mFamilyAnnualSkuDetails.getPrice();
                // The store's formatted price is replaced by whole currency units from the micros
                // value, because the text below needs a plain number. Integer division drops the
                // fraction, e.g. "59990000" micros gives 59.
                familyPriceAnnual = String.valueOf(Long.parseLong(mFamilyAnnualSkuDetails.getmPriceMicro()) / 1000000);
            }
            else {
                familyPriceAnnual = mCurrencySymbol + mFamilyPriceAnnual;
                // Only the bare number is kept, without the symbol, so that Float.parseFloat below
                // can read it.
                familyPriceAnnual =  mFamilyPriceAnnual;
            }
        }else {
            familyPriceAnnual = mCurrencySymbol + mFamilyPriceAnnual;
            familyPriceAnnual =  mFamilyPriceAnnual;
        }

        String goldPriceAnnual;
        String sku;
        if(mIabHelper != null) {
            sku = SkuIds.GOLD_YEARLY;
            // Both branches pick GOLD_YEARLY, so the offer flag does not change which SKU is read
            // here.
            if(AppUtils.isOfferActive(getContext()))
                sku = SkuIds.GOLD_YEARLY;

            SkuDetails mGoldYearlyDetails = mIabHelper.getSKUDetails(sku, true);
            if (mGoldYearlyDetails != null) {
                goldPriceAnnual = mGoldYearlyDetails.getPrice();
                // The same micros conversion as for the family plan, e.g. "99990000" gives 99.
                goldPriceAnnual = String.valueOf(Long.parseLong(mGoldYearlyDetails.getmPriceMicro()) / 1000000);
            }
            else {
                goldPriceAnnual  = mCurrencySymbol + mGoldPriceYearly;
                // The symbol is dropped here too so the value can be parsed before it is divided
                // by 12.
                goldPriceAnnual  =  mGoldPriceYearly;
            }
        }else {
            goldPriceAnnual  = mCurrencySymbol + mGoldPriceYearly;
            goldPriceAnnual  =  mGoldPriceYearly;
        }

        String text2 = "  "+getResources().getString(R.string.get_gold_dec_family) + " <font color='#f7d406'>" + goldPriceMonthly + "</font> " + getResources().getString(R.string.per_month);
        // Html.fromHtml turns the font tag into a coloured span, so only the price is highlighted
        // and the rest of the sentence keeps the view's own style.
        mTxtGold.setText(Html.fromHtml(text2), TextView.BufferType.SPANNABLE);

        // Shows the family annual price per month rounded to whole units, e.g. 59.99 / 12 = 4.999,
        // which prints as "5". String.format without a Locale uses the device's default number
        // format.
        String text4 = "<font color='red'>" + mCurrencySymbol + " " + String.format("%.0f", (Float.parseFloat(familyPriceAnnual) / 12)) + " </font>" + getResources().getString(R.string.per_monthly);
        mAnnualFamilyOffer.setText(Html.fromHtml(text4), TextView.BufferType.SPANNABLE);

        // Keeps two decimals, e.g. 99.99 / 12 = 8.3325 gives "8.33"; a store value of 99 gives
        // "8.25".
        String goldAnnualValue = String.format("%.2f", (Float.valueOf(goldPriceAnnual) / 12));
        String text6 = "<font color='red'> " + mCurrencySymbol + " " + goldAnnualValue + " </font>" + getResources().getString(R.string.per_monthly);
        mGoldPurchaseAnnualBtn.setText(Html.fromHtml(text6), TextView.BufferType.SPANNABLE);

        // Closing only dismisses the dialog and starts no purchase.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mAnnualFamilyOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users with country code IN buy through GoldPurchaseDialog. Everyone else reaches
                // the host through onFamilyTapped with mGoldFamilyPrice. The popup is dismissed
                // either way.
                if (mUserDetails.getCountry_Code().equals("IN"))
                {
                    GoldPurchaseDialog goldPurchaseDialog = new GoldPurchaseDialog(getContext(), SkuIds.FAMILY_YEARLY, mGoldFamilyPrice, "gold1yearfamily", true);
                    goldPurchaseDialog.show();
                    getDialog().dismiss();
                } else {
                    if (mListener != null)
                        mListener.onFamilyTapped(SkuIds.FAMILY_YEARLY, mGoldFamilyPrice, 1, "");
                    getDialog().dismiss();
                }
            }
        });

        mGoldPurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IN users get GoldPurchaseDialog built with the family yearly SKU,
                // mGoldFamilyPrice and the "gold1month" tag. Others get onGoldMonthlyTapped with
                // the converted monthly price in mGoldPriceInUsd.
                if (mUserDetails.getCountry_Code().equals("IN"))
                {
                    GoldPurchaseDialog goldPurchaseDialog = new GoldPurchaseDialog(getContext(), SkuIds.FAMILY_YEARLY, mGoldFamilyPrice, "gold1month", true);
                    goldPurchaseDialog.show();
                }
                else
                {
                    if (mListener != null)
                        mListener.onGoldMonthlyTapped(SkuIds.GOLD_MONTHLY, mGoldPriceInUsd, "");

                }
                getDialog().dismiss();
            }
        });

        mGoldPurchaseAnnualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yearly path uses mYearlyOfferPrice, the converted annual gold price that
                // calculateFamilyPrices never reassigns.
                if (mUserDetails.getCountry_Code().equals("IN")) {
                    GoldPurchaseDialog goldPurchaseDialog = new GoldPurchaseDialog(getContext(), SkuIds.GOLD_YEARLY, mYearlyOfferPrice, "goldOneYearOffer", true);
                    goldPurchaseDialog.show();
                    getDialog().dismiss();
                } else {
                    if (mListener != null) {
                        String sku = SkuIds.GOLD_YEARLY;
                        // As in setupPricesAndClicks, the offer flag leaves the SKU as
                        // GOLD_YEARLY.
                        if (AppUtils.isOfferActive(getContext()))
                            sku = SkuIds.GOLD_YEARLY;
                        mListener.onGoldYearlyTapped(sku, mYearlyOfferPrice, 1, "");
                    }
                }
                getDialog().dismiss();
            }
        });
    }

    /**
     * Dumps the currency inputs and monthly price fields for logs. The annual fields
     * (mGoldPriceYearly, mFamilyPriceAnnual, mYearlyOfferPrice, mGoldFamilyPrice) are not
     * included.
     */
    @Override
    public String toString() {
        return "IsOfferAvailable{" +
                ", db=" + mDatabase +
                ", userDetails=" + mUserDetails +
                ", currencyCodes='" + mCurrencyCode + '\'' +
                ", forexDcr='" + mForexDcr + '\'' +
                ", roundedGoldPrice='" + mRoundedGoldPrice + '\'' +
                ", roundedfamilyPrice='" + mRoundedFamilyPrice + '\'' +
                ", mGoldCountryPrice='" + mGoldCountryPrice + '\'' +
                ", mGoldPriceinUSD='" + mGoldPriceinUSD + '\'' +
                ", mPriceinUSD='" + mPriceinUSD + '\'' +
                ", mGoldLite='" + mGoldLite + '\'' +
                ", mGoldPrice='" + mGoldPrice + '\'' +
                ", mFamilyPrice='" + mFamilyPrice +
                '}';
    }

    /**
     * Sets the family prices and several fields shared with calculateGoldPrices from fixed prices
     * chosen by currency code. INR, ZAR, AUD, SGD, GBP and EUR multiply the local figures by
     * mForexDcr and round to two decimals. USD and any other code write fixed dollar values and
     * never read the multiplier. Every branch rewrites mCurrencySymbol, mGoldCountryPrice,
     * mGoldPriceinUSD and mGoldPriceInUsd.
     */
    private void calculateFamilyPrices() {

        if (mCurrencyCode.equals("INR")) {
            mRoundedFamilyPrice = "399.00";
            mGoldCountryPrice = "INR";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedFamilyPrice);
            amount = Float.parseFloat(mForexDcr) * Float.parseFloat(mRoundedFamilyPrice);
            // "%.2f" rounds the float product for display only. The plain value passed to
            // listeners is rounded separately on the next lines.
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            double amountUSD=amount;
            // Rounds to cents: a product of 4.788 becomes 478.8, then 479, then 4.79.
            // String.valueOf then prints the double without padding, so 4.80 prints as "4.8" and
            // 5.00 as "5.0".
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mCurrencySymbol ="₹";
            mFamilyPriceAnnual = "1499";
            // This branch sets mGoldPriceYearly without checking the offer flag, so after both
            // calculators run for INR it holds 999.00 whichever way the flag points.
            mGoldPriceYearly = "999.00";
            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            float amountfamily = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mFamilyPriceAnnual));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            // Here mGoldFamilyPrice is the converted annual gold figure (multiplier times 999.00)
            // and mGoldPriceFull is the converted 1499 figure.
            mGoldFamilyPrice=String.valueOf(doubleTwoDigitFull);
            double amountdoubleFamily = amountfamily;
            double doubleTwoDigitFullFamily = (double) Math.round(amountdoubleFamily * 100) / 100;
            mGoldPriceFull=String.valueOf(doubleTwoDigitFullFamily);
        } else if (mCurrencyCode.equals("ZAR")) {
            mRoundedFamilyPrice = "79.99";
            mGoldCountryPrice = "ZAR";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedFamilyPrice);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mCurrencySymbol ="R";
            String yearlyPrice;
            // The offer flag picks the yearly figure that feeds mGoldFamilyPrice. The offer branch
            // writes mFamilyPriceAnnual, while the other branch writes mGoldPriceYearly instead.
            if (AppUtils.isOfferActive(getContext())) {
                mFamilyPriceAnnual = "549";
                yearlyPrice = "549";
            } else {
                mGoldPriceYearly = "699.99";
                yearlyPrice = "699.99";
            }

            // e.g. a multiplier of 0.05 with 549 gives 27.45 once rounded to cents.
            double amountdouble = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(yearlyPrice));
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mGoldFamilyPrice=String.valueOf(doubleTwoDigitFull);

        } else if (mCurrencyCode.equals("AUD")) {
            mRoundedFamilyPrice = "9.99";
            mGoldCountryPrice = "AUD";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedFamilyPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="$";
            String yearlyPrice;
            // Same steps as ZAR with AUD figures: 59.99 under the offer, 99.99 without it.
            if (AppUtils.isOfferActive(getContext())) {
                mFamilyPriceAnnual = "59.99";
                yearlyPrice = "59.99";
            } else {
                mGoldPriceYearly = "99.99";
                yearlyPrice = "99.99";
            }

            double amountdouble = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(yearlyPrice));
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mGoldFamilyPrice=String.valueOf(doubleTwoDigitFull);

        } else if (mCurrencyCode.equals("SGD")) {
            mRoundedFamilyPrice = "9.99";
            mGoldCountryPrice = "SGD";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedFamilyPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="$";
            String yearlyPrice;
            // Same steps with SGD figures: 69.99 under the offer, 99.99 without it.
            if (AppUtils.isOfferActive(getContext())) {
                mFamilyPriceAnnual = "69.99";
                yearlyPrice = "69.99";
            } else {
                mGoldPriceYearly = "99.99";
                yearlyPrice = "99.99";
            }

            double amountdouble = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(yearlyPrice));
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mGoldFamilyPrice=String.valueOf(doubleTwoDigitFull);

        } else if (mCurrencyCode.equals("GBP")) {
            mRoundedFamilyPrice = "9.99";
            mGoldCountryPrice = "GBP";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedFamilyPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="£";
            String yearlyPrice;
            // Same steps with GBP figures and the "£" symbol.
            if (AppUtils.isOfferActive(getContext())) {
                mFamilyPriceAnnual = "59.99";
                yearlyPrice = "59.99";
            } else {
                mGoldPriceYearly = "99.99";
                yearlyPrice = "99.99";
            }

            double amountdouble = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(yearlyPrice));
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mGoldFamilyPrice=String.valueOf(doubleTwoDigitFull);

        } else if (mCurrencyCode.equals("USD")) {
            mRoundedFamilyPrice = "9.99";
            mGoldPriceInUsd="9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceinUSD = "USD " + mRoundedFamilyPrice;
            mCurrencySymbol ="$";
            // USD needs no conversion, so the prices are written directly. Under the offer the
            // price handed to the family purchase paths (49.99) differs from the annual figure
            // shown on the label (59.99).
            if (AppUtils.isOfferActive(getContext()))
            {
                mFamilyPriceAnnual = "59.99";
                mGoldFamilyPrice = "49.99";
            } else {
                mFamilyPriceAnnual = "99.99";
                mGoldFamilyPrice = "99.99";
            }


        } else if (mCurrencyCode.equals("EUR")) {
            mRoundedFamilyPrice = "9.99";
            mGoldCountryPrice = "EUR";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedFamilyPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="€";
            String yearlyPrice;
            if (AppUtils.isOfferActive(getContext()))
            {
                // Same steps as the other converted branches, with EUR figures and the "€" symbol.
                mFamilyPriceAnnual = "59.99";
                yearlyPrice = "59.99";
            } else {
                mGoldPriceYearly = "99.99";
                yearlyPrice = "99.99";
            }

            double amountdouble = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(yearlyPrice));
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mGoldFamilyPrice=String.valueOf(doubleTwoDigitFull);

        } else {

            // Any currency code not listed above falls back to the dollar price list and "$"
            // symbol and ignores mForexDcr.
            mRoundedFamilyPrice = "9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceInUsd ="9.99";
            mGoldPriceinUSD = "USD " + mRoundedFamilyPrice;
            mCurrencySymbol ="$";
            if (AppUtils.isOfferActive(getContext()))
            {
                mFamilyPriceAnnual = "59.99";
                mGoldFamilyPrice = "59.99";
            } else {
                mFamilyPriceAnnual = "99.99";
                mGoldFamilyPrice = "99.99";
            }
        }
    }

    /**
     * Sets the monthly and annual gold price fields for the current currency code. Converted
     * branches multiply mRoundedGoldPrice by mForexDcr to get mGoldPriceInUsd, and multiply
     * mGoldPriceYearly, chosen by the offer flag, to get mYearlyOfferPrice. USD and unlisted codes
     * write fixed values. It runs before calculateFamilyPrices, which may replace several of these
     * fields.
     */
    private void calculateGoldPrices() {

        if (mCurrencyCode.equals("INR")) {
            mRoundedGoldPrice = "399.00";
            mGoldCountryPrice = "INR";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedGoldPrice);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mCurrencySymbol ="₹";
            // The offer flag only switches the annual figure; the monthly price stays at 399.00.
            if (AppUtils.isOfferActive(getContext())) {
                mGoldPriceYearly = "999.00";
            } else {
                mGoldPriceYearly = "3999.00";
            }
            // e.g. 3999.00 times a multiplier of 0.01 gives 39.99 after rounding to cents.
            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mYearlyOfferPrice=String.valueOf(doubleTwoDigitFull);

        } else if (mCurrencyCode.equals("ZAR")) {
            mRoundedGoldPrice = "79.99";
            mGoldCountryPrice = "ZAR";

            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedGoldPrice);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mCurrencySymbol ="R";
            // ZAR annual figures are 449.00 under the offer and 699.99 without it, converted the
            // same way as INR.
            if (AppUtils.isOfferActive(getContext())) {
                mGoldPriceYearly = "449.00";
            } else {
                mGoldPriceYearly = "699.99";
            }

            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mYearlyOfferPrice=String.valueOf(doubleTwoDigitFull);
        } else if (mCurrencyCode.equals("AUD")) {
            mRoundedGoldPrice = "9.99";
            mGoldCountryPrice = "AUD";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedGoldPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="$";
            // AUD, SGD, GBP and EUR share the same annual figures, 49.99 under the offer and 99.99
            // without it, and differ only in symbol and code.
            if (AppUtils.isOfferActive(getContext())) {
                mGoldPriceYearly = "49.99";
            } else {
                mGoldPriceYearly = "99.99";
            }
            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mYearlyOfferPrice=String.valueOf(doubleTwoDigitFull);


        } else if (mCurrencyCode.equals("SGD")) {
            mRoundedGoldPrice = "9.99";
            mGoldCountryPrice = "SGD";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedGoldPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="$";
            if (AppUtils.isOfferActive(getContext())) {

                mGoldPriceYearly = "49.99";
            } else {
                mGoldPriceYearly = "99.99";
            }

            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mYearlyOfferPrice=String.valueOf(doubleTwoDigitFull);


        } else if (mCurrencyCode.equals("GBP")) {
            mRoundedGoldPrice = "9.99";
            mGoldCountryPrice = "GBP";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedGoldPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="£";
            if (AppUtils.isOfferActive(getContext())) {
                mGoldPriceYearly = "49.99";
            } else {
                mGoldPriceYearly = "99.99";
            }

            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mYearlyOfferPrice=String.valueOf(doubleTwoDigitFull);


        } else if (mCurrencyCode.equals("USD")) {
            mRoundedGoldPrice = "9.99";
            mGoldPriceInUsd ="9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceinUSD = "USD " + mRoundedGoldPrice;
            mCurrencySymbol ="$";
            // USD writes the display and purchase values directly, so mYearlyOfferPrice equals
            // mGoldPriceYearly here.
            if (AppUtils.isOfferActive(getContext())) {

                mGoldPriceYearly="49.99";
                mYearlyOfferPrice="49.99";


            } else {
                mGoldPriceYearly="99.99";
                mYearlyOfferPrice="99.99";
            }
        } else if (mCurrencyCode.equals("EUR")) {
            mRoundedGoldPrice = "9.99";
            mGoldCountryPrice = "EUR";
            float usdValue = Float.parseFloat(mForexDcr);
            float amount = usdValue * Float.parseFloat(mRoundedGoldPrice);
            double amountUSD=amount;
            double doubleTwoDigit = (double) Math.round(amountUSD * 100) / 100;
            mGoldPriceInUsd=String.valueOf(doubleTwoDigit);
            mGoldPriceinUSD = "USD " + String.format("%.2f", amount);
            mCurrencySymbol ="€";
            if (AppUtils.isOfferActive(getContext()))
            {
                mGoldPriceYearly = "49.99";
            } else {
                mGoldPriceYearly = "99.99";
            }
            amount = (Float.parseFloat(mForexDcr)) * (Float.parseFloat(mGoldPriceYearly));
            double amountdouble = amount;
            double doubleTwoDigitFull = (double) Math.round(amountdouble * 100) / 100;
            mYearlyOfferPrice=String.valueOf(doubleTwoDigitFull);


        } else {
            // Unlisted codes are priced as USD, with no conversion.
            mRoundedGoldPrice = "9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceInUsd ="9.99";
            mGoldPriceinUSD = "USD " + mRoundedGoldPrice;
            mCurrencySymbol ="$";
            if (AppUtils.isOfferActive(getContext())) {
                mGoldPriceYearly = "49.99";
                mYearlyOfferPrice="49.99";
            } else {
                mGoldPriceYearly = "99.99";
                mYearlyOfferPrice="99.99";
            }

        }
    }

    /**
     * Callbacks the host implements to start a purchase for users outside IN. Prices arrive as
     * plain decimal strings; this dialog passes 1 for each int argument and an empty string for
     * each final string argument.
     */
    public interface SubscriptionPlanListener {
        /**
         * Called with GOLD_MONTHLY and mGoldPriceInUsd.
         */
        void onGoldMonthlyTapped(String skuId, String price, String fName);

        /**
         * Called with FAMILY_YEARLY and mGoldFamilyPrice.
         */
        void onFamilyTapped(String skuId, String price, int cancelSubsPlan, String fromScreen);


        /**
         * Called with GOLD_YEARLY and mYearlyOfferPrice.
         */
        void onGoldYearlyTapped(String skuId, String price, int mCancelSubs_goldAnnual, String s);
    }
}
