/*
 * Shows the ways to pay for one magazine: a single-issue price card and a list of subscription
 * plans. Billing prices are used when the billing client returns them; otherwise base prices are
 * multiplied by a stored forex rate. onCreate loads magazine, user, issue and forex data from the
 * local database. onCreateView builds the views, takes the billing provider from the host
 * activity, and either fetches subscription prices from the API or, for a non-latest issue, posts
 * a null result after one second. showSubscriptionState fills the single-issue card and starts the
 * plan lookup that ends in showPriceList, and choices go back to the host through
 * SubscriptionPlanListener.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SubscriptionPriceAdapter;
import app.billing.BillingLifecycle;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.database.MagazineDatabase;
import app.tier.UrlConfig;

import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.goldpayment.GoldPaymentActivityNew;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.SubscriptionPrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.WebPageActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.googleinappbilling.util.IabHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fields filled in onCreate (magName, isGold, cdnVersion, forexPrice, issue) are read in
 * onCreateView and the callbacks, so the normal fragment order of onAttach, onCreate, then
 * onCreateView is required.
 */
public class SubscriptionPlanFragment2 extends Fragment {

    /**
     * Bound in onCreateView and later changed only from runnables posted to the UI thread.
     */
    private LinearLayout mainLayout,orLayout;
    private ProgressBar priceProgress;
    private RelativeLayout failureLayout,detailLayout;
    private RecyclerView priceList;
    private TextView monthsText,issuesText;
    private Button purchaseButton;
    private TextView magNameText;

    /**
     * Set in onAttach and set to null in onDetach; showPriceList checks it for null before calling
     * onPlansEmpty.
     */
    private SubscriptionPlanListener listener;
    private Context context;

    /**
     * magId comes from the arguments; cdnVersion and magName come from the first magazine row and
     * stay null when the database has no row for magId.
     */
    private String magId, cdnVersion, magName;

    private boolean isLatestIssueTapped = false;

    /**
     * The issue row matched by the issueId argument; when none matches it stays null and
     * showSubscriptionState skips the single-issue card entirely.
     */
    private Issues issue;

    /**
     * Taken from the host activity in onCreateView; stays null when the host is none of the three
     * activity types checked there.
     */
    private BillingLifecycle billingProvider;
    /**
     * Set when the single-issue product details load; buildPriceOptions then takes the per-issue
     * price for the savings figure from it instead of the local price.
     */
    private com.android.billingclient.api.ProductDetails billingProduct;
    IabHelper iabHelper;
    /**
     * Text shown on the purchase button and passed to onSingleIssueSelected when the button is
     * tapped.
     */
    private String purchasePriceText;

    /**
     * Built by setupForexPrice, which runs only when a magazine row exists; formatLocalPrice
     * dereferences it, so every local price depends on that row.
     */
    private ForexPrice forexPrice;

    private MagazineDatabase dbHelper;
    private UserDetails userDetails;
    /**
     * Both defaults stay in force when there are no arguments or no magazine row, so a missing row
     * shows the gold layout and fetches prices from the API.
     */
    private boolean isGold = true;
    private boolean isLatestIssue = true;

    /**
     * Stores the values under the keys onCreate reads back: "magId" selects the magazine,
     * "issueId" the issue row, and "latest_issue" decides whether prices are fetched.
     */
    public static SubscriptionPlanFragment2 newInstance(String magId, String issueId, boolean islatestIssue) {
        SubscriptionPlanFragment2 fragment = new SubscriptionPlanFragment2();
        Bundle args = new Bundle();
        args.putString("magId",magId);
        args.putString("issueId", issueId);
        args.putBoolean("latest_issue",islatestIssue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_plan_new, container, false);

        magNameText = (AppCompatTextView) view.findViewById(R.id.subscribe_view_mag_name);

        TextView txtTermsNCondition = (AppCompatTextView)view.findViewById(R.id.txt_terms_and_conditions_gold);

        // Gold magazines show a "Get" heading only; non-gold magazines show an "Enjoy Reading"
        // heading plus a terms line with two clickable links.
        if(isGold) {
            magNameText.setVisibility(View.VISIBLE);
            magNameText.setText("Get "+magName);
        } else {
            String magNameStr = "Enjoy Reading "+magName;
            AppCompatTextView nonGoldMagName = (AppCompatTextView) view.findViewById(R.id.subscribe_view_nonGold_name);
            nonGoldMagName.setVisibility(View.VISIBLE);
            nonGoldMagName.setText(Html.fromHtml(magNameStr));

            SpannableStringBuilder termsNCondition = new SpannableStringBuilder("");
            termsNCondition.append(getResources().getString(R.string.if_you_choose_to_purchase_payment_will_be_charged));

            // Each call gets the builder's current length, so the spans start exactly where that
            // link's label is appended.
            addClickableText(termsNCondition,termsNCondition.length(), getResources().getString(R.string.privacy_policy));
            termsNCondition.append(" & ");
            addClickableText(termsNCondition,termsNCondition.length(), getResources().getString(R.string.terms_of_use));

            // Without LinkMovementMethod the ClickableSpan links would draw but never receive
            // taps.
            txtTermsNCondition.setMovementMethod(LinkMovementMethod.getInstance());
            txtTermsNCondition.setText(Html.fromHtml(getResources().getString(R.string.choose_purchase)));
            txtTermsNCondition.setText(termsNCondition);
        }

        orLayout = (LinearLayout)view.findViewById(R.id.or_layout);

        mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);

        priceProgress = (ProgressBar)view.findViewById(R.id.subscribe_price_list_progress);
        failureLayout = (RelativeLayout)view.findViewById(R.id.subscribe_failure_layout);

        priceList = (RecyclerView)view.findViewById(R.id.subscribe_price_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        priceList.setLayoutManager(layoutManager);


        monthsText = (TextView)view.findViewById(R.id.subscribe_item_months);
        issuesText = (TextView)view.findViewById(R.id.subscribe_item_issues);
        purchaseButton = (Button)view.findViewById(R.id.subscribe_item_price_button);

        detailLayout = (RelativeLayout)view.findViewById(R.id.subscription_detail_layou);
        // Kept hidden until a single-issue price is known, so the card never shows with an empty
        // button.
        detailLayout.setVisibility(View.GONE);
        iabHelper = null;

        // Each host activity exposes its billing object through a differently named getter, so the
        // host's type decides which one is read.
        if (getActivity() instanceof IssueActivityNew) {
            billingProvider = ((IssueActivityNew) getActivity()).getBillingHelper();
        } else if (getActivity() instanceof SubscriptionPaymentIndiaActivityNew){
            billingProvider = ((SubscriptionPaymentIndiaActivityNew) getActivity()).getBillingManager();
        } else if (getActivity() instanceof SubscriptionPaymentIndiaActivityNew){
            billingProvider = ((SubscriptionPaymentIndiaActivityNew) getActivity()).getBillingManager();
        } else if (getActivity() instanceof GoldPaymentActivityNew){
            billingProvider = ((GoldPaymentActivityNew) getActivity()).getBillingLifecycle();
        }

        // For the latest issue, plan prices are fetched on a background thread, with magId and
        // cdnVersion passed as params[0] and params[1].
        if(isLatestIssue) {
            new CoroutineAsyncTask<String, Void, SubscriptionPrice>("SubscriptionPrice") {

                @Override
                public SubscriptionPrice doInBackground(String... params) {
                    try {
                        // The call runs synchronously here because it is already off the main
                        // thread; any exception returns null, which showSubscriptionState treats
                        // as having no plans.
                        Call<SubscriptionPrice> call = ApiServiceFactory.devMobileV4ClService().getSubscriptionPrice(params[0], params[1]);
                        Response<SubscriptionPrice> response = call.execute();
                        SubscriptionPrice subscriptionPrice = response.body();
                        return subscriptionPrice;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onPostExecute(SubscriptionPrice subscriptionPrice) {
                    super.onPostExecute(subscriptionPrice);
                    showSubscriptionState(subscriptionPrice);
                }
            }.execute(magId,cdnVersion);
        } else {
            // A non-latest issue offers no plans: the list is hidden and, after 1000 ms,
            // showSubscriptionState runs with null so only the single-issue card can appear.
            priceList.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSubscriptionState(null);
                }
            },1000);
        }


        return view;
    }

    /**
     * Appends text and covers the range from lastLength to the new end with a click span and a
     * colour span; for a 14-character label appended at length 40, both spans cover 40 to 54.
     */
    private void addClickableText(SpannableStringBuilder termsNCondition, int lastLength, String text) {
        termsNCondition.append(text);
        termsNCondition.setSpan(new PrivacyTermsSpan(text),lastLength,termsNCondition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsNCondition.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")),lastLength,termsNCondition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its default and the database is never opened here.
        if (getArguments() != null) {
            magId = getArguments().getString("magId");
            String issueId = getArguments().getString("issueId");

            // Opens the database only when the helper's connection is not already open, so the
            // reads below always run on an open database.
            dbHelper = new MagazineDatabase(getActivity());
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }

            userDetails = dbHelper.getUserDetails();

            ArrayList<GetMagazineData> magdata = dbHelper.getMagazineData(magId);
            if(magdata.size() > 0) {
                // A mag_gold value of "1" marks a gold magazine; any other value selects the
                // non-gold layout.
                isGold = magdata.get(0).getMag_gold().equals("1");
                cdnVersion = magdata.get(0).getMag_cdn_ver();
                magName = magdata.get(0).getMag_Name();
                // Read only inside this branch, so without a magazine row isLatestIssue stays
                // true.
                isLatestIssue = getArguments().getBoolean("latest_issue");

                // Must run after userDetails is loaded, because it looks up forex rates by the
                // user's country code.
                setupForexPrice();
            }

            // Only the first matching row is kept as the issue shown in the single-issue card.
            ArrayList<Issues>  allissuedata = dbHelper.getIssues(magId, "", issueId);
            if (allissuedata.size() > 0){
                issue = allissuedata.get(0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the listener fails at attach time instead of when a plan
        // is first tapped.
        if(context instanceof SubscriptionPlanListener) {
            listener =(SubscriptionPlanListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public  interface SubscriptionPlanListener {

        void onPlanSelected(String price, String sku, String subsMonths, String subsIssues, boolean isFreeTrial, int trialDays);
        void onSingleIssueSelected(Issues issue, boolean isLatestIssue, String purchasePrice);
        void onPlansEmpty();
    }

    /**
     * Flattens the two string-array resources into parallel lists, where each entry holds
     * comma-separated values, so a code's index also picks its sign; if the code entry were
     * "USD,EUR" and the sign entry "$,€", EUR at index 1 would select €.
     */
    private void setupForexPrice() {
        String currencyCodeArray[] = getResources().getStringArray(R.array.currencycode);
        String currencySignArray[] = getResources().getStringArray(R.array.currencysign);

        ArrayList<String> currencyCodeList = new ArrayList<String>();
        ArrayList<String> currencySignList = new ArrayList<String>();

        for(String csign : currencyCodeArray ) {
            String[] cspl = csign.split(",");
            Collections.addAll(currencyCodeList, cspl);
        }

        for(String csign : currencySignArray  ) {
            String[] cspl = csign.split(",");
            Collections.addAll(currencySignList,cspl);
        }

        // USD with a rate of 1 leaves base prices unchanged in formatLocalPrice.
        String forexCode ="USD", forexRate = "1",forexDcr = "1";

        // Only the first rate row for the user's country is used.
        ArrayList<Forex> forexList = dbHelper.getForexRates(userDetails.getCountry_Code());
        try {
            if (forexList != null && forexList.size() != 0) {
                if(forexList.size() > 0) {
                    forexCode = forexList.get(0).getCurrencyCode();
                    forexRate = forexList.get(0).getRate();
                    // VND takes the fixed forexDcr value below instead of the row's getDcr().
                    if(forexCode.equalsIgnoreCase("VND")){
                        forexDcr = "0.000044";
                    } else {
                        forexDcr = forexList.get(0).getDcr();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            forexCode = "USD";
            forexRate = "1";
            forexDcr = "1";
        }

        // A code missing from the resource list falls back to USD with a rate of 1, which keeps
        // the sign lookup in range as long as USD is in the list.
        int currencyIndex = currencyCodeList.indexOf(forexCode);
        if(currencyIndex<0) {
            forexRate = "1";
            forexCode = "USD";
            forexDcr = "1";
            currencyIndex = currencyCodeList.indexOf(forexCode);
        }
        String currencySign = currencySignList.get(currencyIndex);

        // formatLocalPrice reads the rate and symbol from this object, and
        // computeSavingsAndPerIssue reads the symbol.
        forexPrice = new ForexPrice();
        forexPrice.setCurrencySymbol(currencySign);
        forexPrice.setCurrencyCodes(forexCode);
        forexPrice.setForexDcr(forexDcr);
        forexPrice.setForexPrice(forexRate);
    }

    /**
     * A null subscriptionPrice means no plan list; nothing runs once the fragment has no activity,
     * and all view changes happen on the UI thread.
     */
    private void showSubscriptionState(final SubscriptionPrice subscriptionPrice) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    detailLayout.setVisibility(View.GONE);

                    // Three cases: the issue is already bought or free, so only plans are shown;
                    // otherwise the single-issue card is filled.
                    if (issue != null) {
                        //if issue is not paid, then it will allow single issue payment.
                        ArrayList<String> allIssture = dbHelper.getPurchasedIssueIds(magId);
                        if (allIssture.contains(issue.getEditionId())) {
                            //user purchased latest issue. only subscription need to shown.
                            if (subscriptionPrice != null)    {
                                loadPlanDetails(subscriptionPrice);
                                detailLayout.setVisibility(View.GONE);
                                orLayout.setVisibility(View.GONE);
                            }
                        } else if (issue.getEditionPrice().contains("FREE") || issue.getEditionPrice().contains("Free") || issue.getEditionPrice().contains("free")) {
                            //latest issue is free. only subscription need to shown.
                            if (subscriptionPrice != null)    {
                                loadPlanDetails(subscriptionPrice);
                                detailLayout.setVisibility(View.GONE);
                                orLayout.setVisibility(View.GONE);
                            }
                        } else {
                            monthsText.setText(getResources().getString(R.string.one_issue));
                            issuesText.setText(issue.getEditionName());

                            // The OR separator appears only for non-gold magazines, and only while
                            // the plan list is visible.
                            if(!isGold&&priceList.getVisibility()==View.VISIBLE) {
                                orLayout.setVisibility(View.VISIBLE);
                            }
                            // This identifier marks an issue that cannot be bought: the button
                            // shows "not available" and gets no click listener.
                            if (issue.getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                                purchaseButton.setText(getResources().getString(R.string.not_available));
                                orLayout.setVisibility(View.GONE);
                            } else {
                                purchaseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tracks the tap with a fixed set of engagement properties
                                        // before the host is told which issue was chosen.
                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("OS", "Android");
                                        map.put("Landing Page", "Payment Page");
                                        map.put("Engagement", "SPP - Single issue");
                                        map.put("Page", "Subscription Payment Page");

                                        AppUtils.trackEngagement(getActivity(), map);
                                        listener.onSingleIssueSelected(issue, isLatestIssueTapped, purchasePriceText);
                                    }
                                });

                                // The billing callback can arrive off the UI thread, so its result
                                // is posted back before views are touched; the card becomes
                                // visible only when a details map came back.
                                if (billingProvider != null) {
                                    new SkuDetailsFetcher().querySingleSkuDetails(billingProvider.getClient(), issue.getEditionPriceIdentifier(), new SkuDetailsCallback() {
                                        @Override
                                        public void onSkuDetailsLoaded(final Map skuDetailsMap, final Map priceMap) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (skuDetailsMap != null) {
                                                        com.android.billingclient.api.ProductDetails productDetails = (com.android.billingclient.api.ProductDetails) skuDetailsMap.get(issue.getEditionPriceIdentifier());
                                                        if (productDetails != null) {
                                                            billingProduct = productDetails;
                                                            // The store's formatted one-time price takes
                                                            // precedence; a missing product falls back to the
                                                            // locally converted stored price.
                                                            purchasePriceText = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                        } else {
                                                            purchasePriceText = formatLocalPrice(issue.getEditionPrice());
                                                        }
                                                        purchaseButton.setText(purchasePriceText);
                                                        detailLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Without a billing provider the button gets the local price,
                                    // but detailLayout keeps the GONE state set at the start of
                                    // this runnable.
                                    purchasePriceText = formatLocalPrice(issue.getEditionPrice());
                                    purchaseButton.setText(purchasePriceText);
                                }
                            }
                        }
                    }

                    // Plans are loaded whenever a price object exists; otherwise the spinner is
                    // simply stopped and the list is left as it is.
                    if(subscriptionPrice != null) {
                        loadPlanDetails(subscriptionPrice);
                    } else {
                        priceProgress.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    //Get all sub ids
    private void loadPlanDetails(final SubscriptionPrice subscriptionPrice) {
        // Collects only identifiers that are non-null, non-empty and not the text "null", in the
        // order one year, six months, three months, one month, and queries them as subscription
        // products.
        final List<String> subIds = new ArrayList<>();
        if (subscriptionPrice.getOneyearident()!=null &&!subscriptionPrice.getOneyearident().isEmpty()&&!subscriptionPrice.getOneyearident().equals("null")) {
            subIds.add(subscriptionPrice.getOneyearident());
        }
        if (subscriptionPrice.getSixmonthident()!=null && !subscriptionPrice.getSixmonthident().isEmpty()&&!subscriptionPrice.getSixmonthident().equals("null")) {
            subIds.add(subscriptionPrice.getSixmonthident());
        }
        if (subscriptionPrice.getThreemonthident()!=null && !subscriptionPrice.getThreemonthident().isEmpty()&&!subscriptionPrice.getThreemonthident().equals("null")) {
            subIds.add(subscriptionPrice.getThreemonthident());
        }
        if (subscriptionPrice.getOnemonthident()!=null && !subscriptionPrice.getOnemonthident().isEmpty()&&!subscriptionPrice.getOnemonthident().equals("null")) {
            subIds.add(subscriptionPrice.getOnemonthident());
        }

        SkuDetailsFetcher skuDetailsFetcher = new SkuDetailsFetcher();
        // Needs a non-null billingProvider; only priceMap is passed on, and skuDetailsMap is not
        // used.
        skuDetailsFetcher.querySkuDetailsSubs(billingProvider.getClient(),subIds, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map skuDetailsMap, Map priceMap) {
                showPriceList(subscriptionPrice, priceMap);
            }
        });
    }

    private void showPriceList(final SubscriptionPrice subscriptionPrice, final Map priceMap) {

        // Runs on the UI thread because the billing callback may arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (subscriptionPrice != null) {
                        // Opens its own database helper and loads the magazine's issues with "0"
                        // and "" as filters, which buildPriceOptions uses to find the single-issue
                        // price.
                        MagazineDatabase magazineDatabase = new MagazineDatabase(getActivity());
                        if (!magazineDatabase.getDatabase().isOpen()) {
                            magazineDatabase.openDatabase();
                        }                        ArrayList<Issues> issues = magazineDatabase.getIssues(magId,"0","");


                        ArrayList<SubscriptionPrice> subscriptionPrices = buildPriceOptions(subscriptionPrice,issues,priceMap);
                        // A null result, which buildPriceOptions returns when no issues were
                        // loaded, hides the list instead of showing an empty adapter.
                        if(subscriptionPrices != null) {
                            priceList.setAdapter(new SubscriptionPriceAdapter(context, listener, subscriptionPrices));
                        } else {
                            priceList.setVisibility(View.GONE);
                        }
                    }

                    priceProgress.setVisibility(View.GONE);

                    // With neither the plan list nor the single-issue card visible, the heading is
                    // hidden and the host is told there is nothing to buy.
                    if(priceList.getVisibility() == View.GONE&&detailLayout.getVisibility() == View.GONE) {
                        magNameText.setVisibility(View.GONE);
                        if(listener != null) {
                            listener.onPlansEmpty();
                        }
                    }

                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                    priceProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns null when there are no issues. The first issue with a non-empty price identifier
     * supplies the single-issue price used for savings: from billingProduct micros divided by
     * 1,000,000 (2,490,000 gives "2"), otherwise the number after the space in formatLocalPrice
     * output ("$ 2.49" gives "2.49").
     */
    private ArrayList<SubscriptionPrice> buildPriceOptions(SubscriptionPrice subscriptionPrice, ArrayList<Issues> issues, Map priceMap) {
        ArrayList<SubscriptionPrice> subscriptionPrices = null;
        String purchasePrice = "";
        Issues firstPaidIssue = null;

        if (issues != null && issues.size() > 0) {
            for(Issues issue : issues) {
                if (issue.getEditionPriceIdentifier() != null && !issue.getEditionPriceIdentifier().isEmpty()) {
                    firstPaidIssue = issue;
                    break;
                }
            }

            if(firstPaidIssue != null) {
                if(billingProduct != null) {
                    long miniUnit = billingProduct.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    purchasePrice = String.valueOf(miniUnit / 1000000);
                } else {
                    // Splitting on whitespace and taking element 1 relies on formatLocalPrice
                    // returning the symbol, one space, then the number.
                    purchasePrice = formatLocalPrice(firstPaidIssue.getEditionPrice()).split("\\s")[1];
                }
            }

            // Rows are added in the fixed order year, six months, three months, month; each tier's
            // issue count comes from the first numOfIss entry.
            subscriptionPrices = new ArrayList<SubscriptionPrice>();

            if (subscriptionPrice.getOneyearident() != null && !subscriptionPrice.getOneyearident().isEmpty() && !subscriptionPrice.getOneyearident().equals("null")) {
                String noOfIssues = subscriptionPrice.getNumOfIss().get(0).getOne_year();
                SubscriptionPrice oneYearSprice = buildSubscriptionPrice(getResources().getString(R.string.one_year), subscriptionPrice.getOneyearsub(), noOfIssues,
                                subscriptionPrice.getOneyearident(), subscriptionPrice.getOneyeartype(), purchasePrice, priceMap);
                subscriptionPrices.add(oneYearSprice);
            }

            if (subscriptionPrice.getSixmonthident() != null && !subscriptionPrice.getSixmonthident().isEmpty() && !subscriptionPrice.getSixmonthident().equals("null")) {
                String noOfIssues = subscriptionPrice.getNumOfIss().get(0).getSix_month();
                SubscriptionPrice sixMonthSprice = buildSubscriptionPrice(getResources().getString(R.string.six_months),subscriptionPrice.getSixmonthsub(), noOfIssues,
                                subscriptionPrice.getSixmonthident(), subscriptionPrice.getSixmonthtype(), purchasePrice, priceMap);
                subscriptionPrices.add(sixMonthSprice);
            }

            if(subscriptionPrice.getThreemonthident() != null && !subscriptionPrice.getThreemonthident().isEmpty() && !subscriptionPrice.getThreemonthident().equals("null")) {
                String noOfIssues = subscriptionPrice.getNumOfIss().get(0).getThree_month();
                SubscriptionPrice threeMonthSprice = buildSubscriptionPrice(getResources().getString(R.string.three_months),subscriptionPrice.getThreemonthsub(), noOfIssues,
                                subscriptionPrice.getThreemonthident(), subscriptionPrice.getThreemonthtype(), purchasePrice, priceMap);
                subscriptionPrices.add(threeMonthSprice);
            }

            if(subscriptionPrice.getOnemonthident() != null && !subscriptionPrice.getOnemonthident().isEmpty() && !subscriptionPrice.getOnemonthident().equals("null")) {
                String noOfIssues = subscriptionPrice.getNumOfIss().get(0).getOne_month();
                SubscriptionPrice oneMonthSprice = buildSubscriptionPrice(getResources().getString(R.string.one_month),subscriptionPrice.getOnemonthsub(), noOfIssues,
                                subscriptionPrice.getOnemonthident(), subscriptionPrice.getOnemonthtype(), purchasePrice, priceMap);
                subscriptionPrices.add(oneMonthSprice);
            }
        }
        return subscriptionPrices;
    }

    /**
     * Builds one display row: issue counts of exactly "1" get the singular label, and the price
     * comes from the billing product when priceMap holds one for this identifier, otherwise from
     * the local conversion.
     */
    private SubscriptionPrice buildSubscriptionPrice(String duration, String price, String issues, String identifier, String type, String purchasePrice, Map priceMap) {
        SubscriptionPrice sprice =  new SubscriptionPrice();
        sprice.setSubscriptionDuration(duration);
        sprice.setUsdSubPrice(price);

        if (issues.equals("1")) {
            sprice.setSubscriptionNoOfIssue(issues + " " + getResources().getString(R.string.no_of_issue));
        } else {
            sprice.setSubscriptionNoOfIssue(issues + " " + getResources().getString(R.string.no_of_issues));
        }
        sprice.setPriceRident(identifier);

        //for local price
        String localPrice = formatLocalPrice(price);
        // Keeps only the number after the symbol, such as "2.49" from "$ 2.49".
        sprice.setLocalPrice(localPrice.split("\\s")[1]);
        String localPrice1 = localPrice;
        if (priceMap != null) {
            // the result of this check is not used
            type.equalsIgnoreCase("managedUser");
            com.android.billingclient.api.ProductDetails productDetails = ((com.android.billingclient.api.ProductDetails)priceMap.get(identifier));
            if (productDetails != null) {
                com.android.billingclient.api.ProductDetails.PricingPhase pricingPhase;
                // Only the first offer of the product and its pricing phase list are read.
                String basePlanID = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                // When the first entry's formatted price equals FREE, ignoring case, the second entry is used
                // instead. Such a product must therefore carry at least two entries, or get(1)
                // throws.
                if(basePlanID.equalsIgnoreCase("FREE")){
                    pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1);
                } else {
                    pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                }
                sprice.setSubscriptionPrice(pricingPhase.getFormattedPrice());
                sprice.setPaymentThroughGoogle(true);

                // Integer division by 1,000,000 drops the fraction, so 9,990,000 micros becomes
                // "9" and savings compare whole units.
                long miniUnit = pricingPhase.getPriceAmountMicros();
                ArrayList<String> allValues = computeSavingsAndPerIssue(String.valueOf(miniUnit/1000000), purchasePrice, issues,pricingPhase.getPriceCurrencyCode());

                sprice.setSavePercentage(allValues.get(0));
                sprice.setPricePerIssue(allValues.get(1));

                // The phase's billing period string is what gets stored as the free-trial value.
                sprice.setFreeTrialAvailable(pricingPhase.getBillingPeriod());

            } else {
                // No store product for this identifier: the row keeps the local price, and an
                // empty currency code makes the per-issue text use the forex symbol.
                sprice.setSubscriptionPrice(localPrice1);
                sprice.setPaymentThroughGoogle(false);

                ArrayList<String> allValues = computeSavingsAndPerIssue(localPrice1.split("\\s")[1], purchasePrice, issues,"");

                sprice.setSavePercentage(allValues.get(0));
                sprice.setPricePerIssue(allValues.get(1));
            }
        } else {
            sprice.setSubscriptionPrice(localPrice1);
            sprice.setPaymentThroughGoogle(false);

            // A null currency code also takes the forex-symbol branch in
            // computeSavingsAndPerIssue.
            ArrayList<String> allValues = computeSavingsAndPerIssue(localPrice1.split("\\s")[1], purchasePrice, issues,null);

            sprice.setSavePercentage(allValues.get(0));
            sprice.setPricePerIssue(allValues.get(1));
        }
        return sprice;
    }

    /**
     * Returns two strings, a savings label and a per-issue label; both are empty when the issue
     * count is 1 or less, the saving is not positive, or parsing fails. Example: subprice "20",
     * issuePrice "2.49", issues "12" gives total (int)29.88 = 29, saving (int)((29-20)/29*100) =
     * 31, so "Save 31%", and 20/12 is shown as "1.67" per issue.
     */
    private ArrayList<String> computeSavingsAndPerIssue(String subprice,String issuePrice, String issues, String currencyCode) {
        ArrayList<String> subsDetails = new ArrayList<>();
        try {
            int noOfIssues = Integer.parseInt(issues);
            if(noOfIssues>1) {
                float singleIssuePrice = Float.parseFloat(issuePrice);
                float subPrice = Float.parseFloat(subprice);
                // The cast truncates the full single-issue total before the saving is computed.
                float localPrice = (int)(singleIssuePrice * noOfIssues);
                int percentageValue = (int)((localPrice - subPrice) / localPrice * 100);
                float perIssCost = (subPrice / noOfIssues) * 100 / 100;

                if(percentageValue>0) {
                    subsDetails.add("Save " + percentageValue + "%");

                    // With a currency code, its sign is looked up; an unknown code is printed as
                    // the code itself, and without a code the forex symbol is used.
                    if(getContext()!=null&&(currencyCode!=null&&!currencyCode.equals(""))) {
                        // only the first entry of each array is searched
                        String currencyCodes[] = getContext().getResources().getStringArray(R.array.currencycode)[0].split(",");
                        String currencySigns[] = getContext().getResources().getStringArray(R.array.currencysign)[0].split(",");

                        String currencySign = "";
                        // The loop does not stop at a match, so the last matching index decides
                        // the sign.
                        for (int i=0;i<currencyCodes.length;i++) {
                            if(currencyCodes[i].equals(currencyCode)) {
                                currencySign = currencySigns[i];
                            }
                        }

                        if(!currencySign.equals("")) {
                            subsDetails.add("("+currencySign+" " + String.format("%.2f", perIssCost) + " per issue)");
                        } else {
                            subsDetails.add("("+currencyCode+" " + String.format("%.2f", perIssCost) + " per issue)");
                        }
                    } else {
                        subsDetails.add("("+forexPrice.getCurrencySymbol()+" " + String.format("%.2f", perIssCost) + " per issue)");
                    }
                } else {
                    subsDetails.add("");
                    subsDetails.add("");
                }
            } else {
                subsDetails.add("");
                subsDetails.add("");
            }
        } catch (Exception e){
            e.printStackTrace();
            subsDetails.add("");
            subsDetails.add("");
        }
        return subsDetails;
    }

    /**
     * Multiplies the base price by the forex rate, rounds to two decimals and prefixes the symbol
     * and one space; "2.49" at rate 1 gives the symbol plus " 2.49", while 3 gives " 3.0" because
     * String.valueOf prints a double. A non-numeric price throws NumberFormatException.
     */
    private String formatLocalPrice(String subprice) {
        float rate = Float.parseFloat(forexPrice.getForexPrice());
        float localPrice = Float.parseFloat(subprice) * rate;
        double rounded = Math.round(localPrice * 100.0) / 100.0;

        return forexPrice.getCurrencySymbol() + " " + String.valueOf(rounded);
    }

    private class PrivacyTermsSpan extends ClickableSpan {
        String label;
        PrivacyTermsSpan(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View textView) {

            // Any label other than "Privacy Policy", ignoring case, opens the terms-of-use URL.
            if(label.equalsIgnoreCase("Privacy Policy")) {
                String url = UrlConfig.links.getPrivacyPolicyUrl();
                Intent intent = new Intent(getActivity() , WebPageActivity.class).putExtra("url" , url);
                startActivity(intent);
            }else{
                String url = UrlConfig.links.getTermsOfUseUrl();
                Intent intent = new Intent(getActivity() , WebPageActivity.class).putExtra("url" , url);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(true);
            textPaint.setColor(getResources().getColor(R.color.magazineAscentColor));
        }
    }

}
