/*
 * Shows one magazine's purchase choices: a single-issue offer plus a list of subscription plans
 * priced through the store or through a local currency conversion. onCreate reads the arguments
 * and the local database (magazine flags, CDN version, name, the chosen issue and the user's
 * currency), and onCreateView inflates the layout, takes the billing manager from the host
 * activity and starts the price load. The server's subscription prices flow into
 * updateSingleIssueView, then loadGooglePrices, then updatePriceList, which builds rows with
 * buildPriceList and buildSubscriptionPrice. The single-issue store query fills selectedDetails
 * and priceText, which the plan rows and the buy click later read, and the host must implement
 * SubscriptionPlanTappedListener.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import com.android.billingclient.api.ProductDetails;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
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

/**
 * Must be attached to an activity that implements SubscriptionPlanTappedListener, because onAttach
 * throws otherwise and the price adapter and buy button report taps through that listener.
 */
public class SubscriptionPlanFragment extends Fragment {

    IabHelper iabHelper;
    private LinearLayout mainLayout, orLayout;
    private RecyclerView priceList;
    private ProgressBar progressBar;
    private RelativeLayout failureLayout;
    private TextView monthsText, issuesText;
    private Button priceButton;
    private RelativeLayout detailLayout;

    private android.content.Context context;
    private SubscriptionPlanTappedListener listener;

    /**
     * Read from the "magId" argument in onCreate; getString can return null when the key is
     * absent, so onCreateView null-checks it before comparing.
     */
    private String magId = "";
    /**
     * First row that getIssues returns for the "issueId" argument; it stays null when nothing
     * matches, and updateSingleIssueView then only hides the progress bar.
     */
    private Issues issue;

    /**
     * Starts true, is set from the stored mag_gold flag ("1" means gold) in onCreate, and
     * onCreateView forces it false for one fixed magazine id; it chooses between the two header
     * styles and gates the "or" divider.
     */
    private boolean isGoldMagazine = true;
    private boolean isPurchasePending = false;
    /**
     * Only overwritten from the "latest_issue" argument when magazine data exists; if it stays
     * true the server price request runs, otherwise the list is hidden and the single issue shows
     * alone.
     */
    private boolean isLatestIssue = true;

    /**
     * Opened in onCreate only when arguments are present, and read again by updateSingleIssueView
     * for the purchased-issue ids.
     */
    private MagazineDatabase database;
    private UserDetails userDetails;

    /**
     * Built by initForexPrice, which runs only when the magazine row exists; formatLocalPrice and
     * calculateSavings read its rate and symbol.
     */
    private ForexPrice forexPrice;
    /**
     * Sent with magId as the second parameter of the subscription price request.
     */
    private String cdnVersion;
    private String magName;

    /**
     * Taken from IssueActivityNew or SubscriptionPaymentIndiaActivityNew; for any other host it
     * stays null and the single-issue price falls back to the converted local price.
     */
    private BillingLifecycle billingManager;
    /**
     * Store product for the single issue, set once its query answers; when set, buildPriceList
     * uses its one-time price as the per-issue base for savings.
     */
    private ProductDetails selectedDetails;

    private TextView magNameText;

    /**
     * Price string last put on the single-issue button, either the store's formatted price or the
     * converted local price; the buy click passes it to the listener.
     */
    private String priceText;

    /**
     * Link span for the legal notice; it carries the shown text so that onClick can tell which
     * page to open.
     */
    private class LegalLinkSpan extends ClickableSpan {
        String label;

        LegalLinkSpan(String text) {
            this.label = text;
        }

        /**
         * Matching is on the literal text, case ignored: a label reading "Privacy Policy" opens
         * the privacy URL and any other label opens the terms-of-use URL, each in WebPageActivity
         * under the "url" extra.
         */
        @Override
        public void onClick(View widget) {
            if (label.equalsIgnoreCase("Privacy Policy")) {
                String link = UrlConfig.links.getPrivacyPolicyUrl();
                Intent i = new Intent(getActivity(), WebPageActivity.class)
                        .putExtra("url", link);
                startActivity(i);
            } else {
                String link = UrlConfig.links.getTermsOfUseUrl();
                Intent i = new Intent(getActivity(), WebPageActivity.class)
                        .putExtra("url", link);
                startActivity(i);
            }
        }

        /**
         * Underlines the link and paints it in the magazine accent colour each time the text is
         * drawn.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.magazineAscentColor));
        }
    }

    /**
     * Callers pass the builder's current length as index, so both spans cover exactly the text
     * appended here; SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends such as " & " outside the link.
     */
    private void addClickableText(SpannableStringBuilder sb, int index, String clickableText) {
        sb.append(clickableText);
        LegalLinkSpan clickable = new LegalLinkSpan(clickableText);
        sb.setSpan(clickable, index, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#67B1FF")), index, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Stores the three values under the keys that onCreate reads back; the keys must stay in step
     * with onCreate.
     */
    public static SubscriptionPlanFragment newInstance(String magId, String firstIssueId,
                                                       boolean isLatest) {
        SubscriptionPlanFragment dialogFragment = new SubscriptionPlanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("magId", magId);
        bundle.putString("issueId", firstIssueId);
        bundle.putBoolean("latest_issue", isLatest);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Keeps the context for the adapter and takes the host as the listener, failing fast with a
     * RuntimeException when the host does not implement it.
     */
    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof SubscriptionPlanTappedListener) {
            listener = (SubscriptionPlanTappedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
    }

    /**
     * Loads everything the view needs from local storage before onCreateView runs; with no
     * arguments every field keeps its default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magId = getArguments().getString("magId");
            String issueId = getArguments().getString("issueId");
            database = new MagazineDatabase(getActivity());
            // The helper's database may already be open, so it is opened only when closed.
            if (!database.getDatabase().isOpen()) {
                database.openDatabase();
            }
            userDetails = database.getUserDetails();
            //Getting Magazine Data
            ArrayList<GetMagazineData> magData = database.getMagazineData(magId);
            if (magData.size() > 0) {
                // Only the first magazine row is read; the gold flag is true only for the exact
                // string "1".
                isGoldMagazine = magData.get(0).getMag_gold().equals("1");
                cdnVersion = magData.get(0).getMag_cdn_ver();
                magName = magData.get(0).getMag_Name();
                isLatestIssue = getArguments().getBoolean("latest_issue");
                // Needs userDetails, read just above, because the forex lookup uses the user's
                // country code.
                initForexPrice();
            }
            //Getting Issue Data
            ArrayList<Issues> issuesArrayList = database.getIssues(magId, "", issueId);
            // An empty result leaves issue null, which later suppresses the single-issue row.
            if (issuesArrayList.size() > 0) {
                issue = issuesArrayList.get(0);
            }
        }
    }

    /**
     * Inflates the layout, fills the header and legal text, binds the views, picks up the billing
     * manager and starts the price load; the single-issue row stays hidden until a price is ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscription_plan_india_new, container, false);

        // The nested checks guard against a null or empty id before the fixed-id comparison turns
        // the gold layout off.
        if (this.magId != null) {
            if (!this.magId.isEmpty()) {
                if (this.magId.equalsIgnoreCase("29971")) isGoldMagazine = false;
            }
        }

        this.magNameText = (AppCompatTextView) v.findViewById(R.id.subscribe_view_mag_name);
        AppCompatTextView txtTermsAndConditions = (AppCompatTextView) v.findViewById(R.id.txt_terms_and_conditions_india);

        // Non-gold magazines get the "Enjoy Reading" header and the legal notice with its links;
        // gold ones get "Get <name>" and no notice.
        if (!isGoldMagazine) {
            String enjoyName = "Enjoy Reading " + this.magName;
            AppCompatTextView subcribe_view_nonGold_name = (AppCompatTextView) v.findViewById(R.id.subscribe_view_nonGold_name);

            subcribe_view_nonGold_name.setVisibility(View.VISIBLE);
            subcribe_view_nonGold_name.setText(Html.fromHtml(enjoyName));

            //Terms and Conditions
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
            // Notice text is built as base sentence, privacy link, " & ", then terms link, and
            // each link starts at the builder's length before it is appended.
            spannableStringBuilder.append(getResources().getString(R.string.if_you_choose_to_purchase_payment_will_be_charged));
            addClickableText(spannableStringBuilder, spannableStringBuilder.length(), getResources().getString(R.string.privacy_policy));
            spannableStringBuilder.append(" & ");
            addClickableText(spannableStringBuilder, spannableStringBuilder.length(), getResources().getString(R.string.terms_of_use));
            // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive
            // taps.
            txtTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
            txtTermsAndConditions.setText(spannableStringBuilder);
        } else {
            this.magNameText.setVisibility(View.VISIBLE);
            this.magNameText.setText("Get " + this.magName);
            txtTermsAndConditions.setVisibility(View.GONE);

        }


        orLayout = (LinearLayout) v.findViewById(R.id.or_layout);

        mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
        progressBar = (ProgressBar) v.findViewById(R.id.subscribe_price_list_progress);

        failureLayout = (RelativeLayout) v.findViewById(R.id.subscribe_failure_layout);
        priceList = (RecyclerView) v.findViewById(R.id.subscribe_price_list);

        LinearLayoutManager priceListLayoutManager = new LinearLayoutManager(getActivity());
        priceListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        priceList.setLayoutManager(priceListLayoutManager);

        monthsText = (TextView) v.findViewById(R.id.subscribe_item_months);
        issuesText = (TextView) v.findViewById(R.id.subscribe_item_issues);
        priceButton = (Button) v.findViewById(R.id.subscribe_item_price_button);

        detailLayout = (RelativeLayout) v.findViewById(R.id.subscription_detail_layou);
        // Hidden here and shown only once the single-issue store price has arrived.
        detailLayout.setVisibility(View.GONE);

        iabHelper = null;
        // The billing manager comes from whichever of the two supported host activities is
        // attached; its getter names differ between them.
        if (getActivity() instanceof IssueActivityNew) {
            billingManager = ((IssueActivityNew) getActivity()).getBillingHelper();
        } else if (getActivity() instanceof SubscriptionPaymentIndiaActivityNew) {
            billingManager = ((SubscriptionPaymentIndiaActivityNew) getActivity()).getBillingManager();
        }

        // Latest issue: fetch the subscription price sheet in the background and hand it to
        // updateSingleIssueView. Otherwise the plan list is hidden and the single issue is shown
        // with no subscription data.
        if (isLatestIssue) {
            CoroutineAsyncTask<String, String, SubscriptionPrice> coroutineAsyncTask = new CoroutineAsyncTask<String, String, SubscriptionPrice>("mSubListPrice") {
                @Override
                public SubscriptionPrice doInBackground(String... params) {
                    try {
                        // Any exception during the request turns into a null result, and
                        // updateSingleIssueView then skips the subscription list.
                        return ApiServiceFactory.devMobileV4ClService().getSubscriptionPrice(params[0], params[1])
                                .execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onPostExecute(@Nullable SubscriptionPrice subscriptionPrice) {
                    super.onPostExecute(subscriptionPrice);
                    // onPostExecute hands over whatever came back, null included;
                    // updateSingleIssueView posts its own work to the UI thread.
                    updateSingleIssueView(subscriptionPrice);
                }
            };
            // The two arguments become params[0] and params[1] in doInBackground, in this order.
            coroutineAsyncTask.execute(magId, cdnVersion);
        } else {
            priceList.setVisibility(View.GONE);
            // A Handler created here binds to the calling thread's looper, which is the main
            // thread inside onCreateView; the one-second delay then calls updateSingleIssueView
            // with null.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSingleIssueView(null);
                }
            }, 1000);
        }
        return v;
    }

    /**
     * Resolves the user's currency code, symbol and two rates into forexPrice, falling back to USD
     * with rates "1" when no row exists, reading fails, or the code is not supported.
     */
    private void initForexPrice() {
        forexPrice = new ForexPrice();
        String[] currencyCode = getResources().getStringArray(R.array.currencycode);
        String[] currencySign = getResources().getStringArray(R.array.currencysign);
        ArrayList<String> currencyArrayCodes = new ArrayList<>();
        ArrayList<String> currencyArraySigns = new ArrayList<>();
        // Each array entry may hold several comma-separated values; flattening both arrays the
        // same way keeps a code and its sign at the same index, which the lookup below relies on.
        for (String aCurrencyCode : currencyCode) {
            Collections.addAll(currencyArrayCodes, aCurrencyCode.split(","));
        }

        for (String aCurrencySign : currencySign) {
            Collections.addAll(currencyArraySigns, aCurrencySign.split(","));
        }
        // Rates are looked up by the user's country code, and only the first row is used.
        ArrayList<Forex> forexArrayList = database.getForexRates(userDetails.getCountry_Code());
        String countryCurrencyCode = "";
        String countryForexRate = "";
        String countryForexDcrRate = "";
        try {
            if (forexArrayList != null && forexArrayList.size() != 0) {
                if (forexArrayList.size() > 0) {
                    countryCurrencyCode = forexArrayList.get(0).getCurrencyCode();
                    countryForexRate = forexArrayList.get(0).getRate();
                    // For VND a fixed value replaces the stored dcr; the rate itself still comes
                    // from the row.
                    if (countryCurrencyCode.equalsIgnoreCase("VND")) {
                        countryForexDcrRate = "0.000044";
                    } else {
                        countryForexDcrRate = forexArrayList.get(0).getDcr();
                    }
                }
            } else {
                // No rates for the country: prices are shown in USD at a rate of 1, so a USD price
                // passes through unchanged.
                countryCurrencyCode = "USD";
                countryForexDcrRate = "1";
                countryForexRate = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryCurrencyCode = "USD";
            countryForexRate = "1";
            countryForexDcrRate = "1";
        }
        // USD must be in the code list, because its index is used directly on the next line
        // whenever the fallback applies.
        if (currencyArrayCodes.indexOf(countryCurrencyCode) < 0) {
            // currency not in the supported list, fall back to USD
            countryCurrencyCode = "USD";
            countryForexRate = "1";
            countryForexDcrRate = "1";
        }
        String sign = currencyArraySigns.get(currencyArrayCodes.indexOf(countryCurrencyCode));
        forexPrice.setCurrencySymbol(sign);
        forexPrice.setCurrencyCodes(countryCurrencyCode);
        forexPrice.setForexDcr(countryForexDcrRate);
        forexPrice.setForexPrice(countryForexRate);
    }


    /**
     * Returns a list whose index 0 is a "Save N%" label and index 1 a per-issue label; both are
     * empty strings when there are not more than one issue, when the saving is not positive, or
     * when parsing fails.
     */
    private ArrayList calculateSavings(String subscriptionPriceUSD, String pricePerIssue,
                                       String noOfIssue, String currencyCode) {
        ArrayList result = new ArrayList();
        try {
            // pricePerIssue may be an empty string when no single issue has a price identifier;
            // parseFloat then throws and the catch returns the empty labels.
            int noOfIssue_ = Integer.parseInt(noOfIssue);
            if (noOfIssue_ > 1) {
                float pricePerIssue__ = Float.parseFloat(pricePerIssue);
                float subscriptionPriceUSD__ = Float.parseFloat(subscriptionPriceUSD);
                float total = noOfIssue_;
                // The full price of buying each issue separately is cut to a whole number before
                // the saving is worked out, e.g. 12 issues at 4.99 gives 59.88, stored as 59.
                total = (int) (pricePerIssue__ * total);
                // Worked example: 12 issues, per-issue 5, plan 40 gives total 60 and (60 - 40) /
                // 60 * 100 = 33.3, which truncates to a 33 percent saving.
                int saving = (int) ((total - subscriptionPriceUSD__) / total * 100);
                // Multiplying then dividing by 100 leaves the plain per-issue cost, e.g. 40 / 12 =
                // 3.333, which prints as 3.33 below.
                float unitPrice = subscriptionPriceUSD__ / noOfIssue_ * 100;
                unitPrice = unitPrice / 100;
                if (saving > 0) {
                    String save = "Save " + saving + "%";
                    String unitPrice_ = "";
                    result.add(save);
                    // With no context the store currency code cannot be mapped to a sign, so the
                    // forex symbol is used instead, as it is when the code is null or empty.
                    if (getContext() != null) {
                        if (currencyCode == null || currencyCode.equals("")) {
                            unitPrice_ = "(" + forexPrice.getCurrencySymbol() + " " + String.format("%.2f", unitPrice) + " per issue)";
                        } else {
                            // Only the first entry of each resource array is searched here, unlike
                            // initForexPrice, which flattens all entries.
                            String[] currencyCode_ = getContext().getResources().getStringArray(R.array.currencycode)[0].split(",");
                            String[] currencySign_ = getContext().getResources().getStringArray(R.array.currencysign)[0].split(",");
                            String currencySign = "";
                            // The scan does not stop at a match, so when a code appears more than
                            // once the last matching sign is kept.
                            for (int i = 0; i < currencyCode_.length; i++) {
                                if (currencyCode_[i].equals(currencyCode)) {
                                    currencySign = currencySign_[i];
                                }
                            }
                            if (!currencySign.equals("")) {
                                unitPrice_ = "(" + currencySign + " " + String.format("%.2f", unitPrice) + " per issue)";
                            } else {
                                // An unknown store currency is shown by its code, e.g. "(XYZ 3.33
                                // per issue)".
                                unitPrice_ = "(" + currencyCode + " " + String.format("%.2f", unitPrice) + " per issue)";
                            }
                        }
                    } else {
                        unitPrice_ = "(" + forexPrice.getCurrencySymbol() + " " + String.format("%.2f", unitPrice) + " per issue)";

                    }
                    result.add(unitPrice_);
                    return result;
                } else {
                    result.add("");
                    result.add("");
                    return result;
                }
            } else {
                result.add("");
                result.add("");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.add("");
            result.add("");
            return result;
        }
    }

    /**
     * Converts a USD price string with the stored rate and rounds to two decimals, e.g. rate 80
     * and "1.99" give 159.2, returned as "<symbol> 159.2"; String.valueOf on the double drops
     * trailing zeros, so "2.50" prints as 2.5.
     */
    private String formatLocalPrice(String usdPrice) {
        float price = Float.parseFloat(forexPrice.getForexPrice()) * Float.parseFloat(usdPrice);
        // Math.round on price * 100 then division by 100 keeps two decimal places, e.g. 165.568
        // becomes 16557 and then 165.57.
        double roundedPrice = Math.round(price * 100.0) / 100.0;
        String formatPrice = String.valueOf(roundedPrice);
        return forexPrice.getCurrencySymbol() + " " + formatPrice;
    }

    /**
     * Builds one plan row: duration, issue-count label, identifier and a price taken from the
     * store product when the map has one for priceRident, otherwise from the converted USD price;
     * the savings labels are computed from whichever price was used.
     */
    private SubscriptionPrice buildSubscriptionPrice(String duration, String usdSubPrice,
                                                     String noOfIssues, String priceRident,
                                                     String priceType, String pricePerIssue,
                                                     Map skuDetailsMap) {
        SubscriptionPrice subscriptionPrice = new SubscriptionPrice();
        subscriptionPrice.setSubscriptionDuration(duration);
        subscriptionPrice.setUsdSubPrice(usdSubPrice);
        // Only the exact count "1" takes the singular label; every other count, "0" included,
        // takes the plural.
        if (noOfIssues.equals("1"))
            subscriptionPrice.setSubscriptionNoOfIssue(noOfIssues + " " + getResources().getString(R.string.no_of_issue));
        else
            subscriptionPrice.setSubscriptionNoOfIssue(noOfIssues + " " + getResources().getString(R.string.no_of_issues));

        subscriptionPrice.setPriceRident(priceRident);

        String localPrice = formatLocalPrice(usdSubPrice);
        // Callers split the formatted price on whitespace and keep index 1, the number, which
        // relies on the symbol itself containing no whitespace.
        subscriptionPrice.setLocalPrice(localPrice.split("\\s")[1]);
        if (skuDetailsMap != null) {
            // the result is not used: every plan is looked up in the store details
            priceType.equalsIgnoreCase("managedUser");
            ProductDetails detail = (ProductDetails) skuDetailsMap.get(priceRident);
            // A missing product for this identifier falls back to the converted local price, with
            // the payment marked as not going through the store.
            if (detail != null) {
                ProductDetails.PricingPhase priceDetails =
                        detail.getSubscriptionOfferDetails()
                                .get(0)
                                .getPricingPhases().getPricingPhaseList().get(0);
                // When the first entry's formatted price is "FREE", the second entry is used instead. If there
                // is no second entry, get(1) throws, and the exception is caught in
                // updatePriceList, which only hides the progress bar.
                if (priceDetails.getFormattedPrice().equalsIgnoreCase("FREE")) {
                    priceDetails =
                            detail.getSubscriptionOfferDetails()
                                    .get(0)
                                    .getPricingPhases().getPricingPhaseList().get(1);
                }
                subscriptionPrice.setSubscriptionPrice(priceDetails.getFormattedPrice());
                subscriptionPrice.setPaymentThroughGoogle(true);
                // The price in micros is scaled down by 1,000,000 and turned into a string, which
                // calculateSavings parses as the plan price.
                localPrice = String.valueOf(priceDetails.getPriceAmountMicros() / 1000000);
                // Store prices come as micros in a long, so the division keeps whole units only,
                // e.g. 4,990,000 micros gives "4" for the savings maths while the row still shows
                // the formatted store price.
                ArrayList savings = calculateSavings(localPrice, pricePerIssue, noOfIssues,
                        priceDetails.getPriceCurrencyCode());
                subscriptionPrice.setSavePercentage((String) savings.get(0));
                subscriptionPrice.setPricePerIssue((String) savings.get(1));
                // a free first phase is the trial, stored as its billing period (e.g. P7D)
                subscriptionPrice.setFreeTrialAvailable(detail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().equalsIgnoreCase("FREE") ? detail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod() : null);
            } else {
                // The row shows the full "<symbol> <amount>" string, while only the number is
                // passed on for the savings maths.
                subscriptionPrice.setSubscriptionPrice(localPrice);
                subscriptionPrice.setPaymentThroughGoogle(false);
                localPrice = localPrice.split("\\s")[1];

                // An empty currency code makes calculateSavings use the forex symbol for the
                // per-issue label.
                ArrayList savings = calculateSavings(localPrice, pricePerIssue, noOfIssues, "");
                subscriptionPrice.setSavePercentage((String) savings.get(0));
                subscriptionPrice.setPricePerIssue((String) savings.get(1));

            }
        } else {
            subscriptionPrice.setSubscriptionPrice(localPrice);
            subscriptionPrice.setPaymentThroughGoogle(false);
            localPrice = localPrice.split("\\s")[1];
            // Passing null has the same effect as the empty string: the per-issue label uses the
            // forex symbol.
            ArrayList savings = calculateSavings(localPrice, pricePerIssue, noOfIssues, null);
            subscriptionPrice.setSavePercentage((String) savings.get(0));
            subscriptionPrice.setPricePerIssue((String) savings.get(1));
        }

        return subscriptionPrice;
    }

    /**
     * Returns plan rows in the order one year, six months, three months, one month, skipping any
     * plan whose identifier is null, empty or the text "null"; returns null when the issue list is
     * null or empty, which makes updatePriceList hide the list.
     */
    private ArrayList buildPriceList(SubscriptionPrice subscriptionPrice,
                                     ArrayList<Issues> numberOfIssues,
                                     final Map skuDetailsMap) {
        String maxSizePrice = "";
        Issues maxSizeIssue = null;
        if (numberOfIssues != null && numberOfIssues.size() > 0) {
            // The first issue with a non-empty price identifier supplies the per-issue base price;
            // later issues are not compared.
            for (Issues issuesGet : numberOfIssues) {
                if (issuesGet.getEditionPriceIdentifier() != null && !issuesGet
                        .getEditionPriceIdentifier().isEmpty()) {
                    maxSizeIssue = issuesGet;
                    break;
                }
            }
            // With no such issue the base price stays "", and every savings label comes back
            // empty.
            if (maxSizeIssue != null) {
                if (selectedDetails != null) {
                    // Once the single-issue store query has answered, its one-time price in whole
                    // units is the base; before that, the converted edition price is used, so the
                    // result depends on which callback arrives first.
                    maxSizePrice = String.valueOf(selectedDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
                } else {
                    maxSizePrice = formatLocalPrice(maxSizeIssue.getEditionPrice());
                    maxSizePrice = maxSizePrice.split("\\s")[1];
                }
            }

            // This local list shadows the RecyclerView field of the same name inside this method.
            ArrayList priceList = new ArrayList();

            if (subscriptionPrice.getOneyearident() != null && !subscriptionPrice.getOneyearident()
                    .isEmpty() && !subscriptionPrice.getOneyearident().equals("null")) {
                // Each plan reads its issue count from the first entry of getNumOfIss, so that
                // list must not be empty when any identifier is present.
                String oneYear = subscriptionPrice.getNumOfIss().get(0).getOne_year();
                priceList.add(buildSubscriptionPrice(getResources().getString(R.string.one_year),
                        subscriptionPrice.getOneyearsub(), oneYear,
                        subscriptionPrice.getOneyearident(), subscriptionPrice.getOneyeartype(),
                        maxSizePrice,
                        skuDetailsMap));
            }
            if (subscriptionPrice.getSixmonthident() != null && !subscriptionPrice.getSixmonthident().isEmpty()
                    && !subscriptionPrice.getSixmonthident().equals("null")) {
                String sixMonth = subscriptionPrice.getNumOfIss().get(0).getSix_month();
                priceList.add(buildSubscriptionPrice(getResources().getString(R.string.six_months),
                        subscriptionPrice.getSixmonthsub(), sixMonth,
                        subscriptionPrice.getSixmonthident(), subscriptionPrice.getSixmonthtype(),
                        maxSizePrice, skuDetailsMap));
            }
            if (subscriptionPrice.getThreemonthident() != null && !subscriptionPrice
                    .getThreemonthident().isEmpty() && !subscriptionPrice.getThreemonthident().equals("null")) {
                String threeMonths = subscriptionPrice.getNumOfIss().get(0).getThree_month();
                priceList.add(buildSubscriptionPrice(getResources()
                                .getString(R.string.three_months),
                        subscriptionPrice.getThreemonthsub(), threeMonths,
                        subscriptionPrice.getThreemonthident(),
                        subscriptionPrice.getThreemonthtype(), maxSizePrice, skuDetailsMap));
            }
            if (subscriptionPrice.getOnemonthident() != null && !subscriptionPrice.getOnemonthident()
                    .isEmpty() && !subscriptionPrice.getOnemonthident().equals("null")) {
                String oneIssue = subscriptionPrice.getNumOfIss().get(0).getOne_month();
                priceList.add(buildSubscriptionPrice(getResources().getString(R.string.one_month),
                        subscriptionPrice.getOnemonthsub(), oneIssue,
                        subscriptionPrice.getOnemonthident(), subscriptionPrice.getOnemonthtype(),
                        maxSizePrice, skuDetailsMap));
            }
            return priceList;
        }
        return null;
    }

    /**
     * Gathers the valid plan identifiers with the same null, empty and "null" checks as
     * buildPriceList and asks the store for their subscription details; the answer goes to
     * updatePriceList.
     */
    private void loadGooglePrices(final SubscriptionPrice subscriptionPrice) {
        List<String> priceIdentifiers = new ArrayList<>();
        if (subscriptionPrice.getOneyearident() != null && !subscriptionPrice.getOneyearident().isEmpty()
                && !subscriptionPrice.getOneyearident().equals("null")) {
            priceIdentifiers.add(subscriptionPrice.getOneyearident());
        }
        if (subscriptionPrice.getSixmonthident() != null && !subscriptionPrice.getSixmonthident().isEmpty()
                && !subscriptionPrice.getSixmonthident().equals("null")) {
            priceIdentifiers.add(subscriptionPrice.getSixmonthident());
        }
        if (subscriptionPrice.getThreemonthident() != null && !subscriptionPrice
                .getThreemonthident().isEmpty() && !subscriptionPrice.getThreemonthident().equals("null")) {
            priceIdentifiers.add(subscriptionPrice.getThreemonthident());
        }
        if (subscriptionPrice.getOnemonthident() != null && !subscriptionPrice.getOnemonthident().isEmpty()
                && !subscriptionPrice.getOnemonthident().equals("null")) {
            priceIdentifiers.add(subscriptionPrice.getOnemonthident());
        }
        SkuDetailsFetcher skuDetailsFetcher = new SkuDetailsFetcher();
        // The callback passes two maps, and only the subscription map is forwarded, since the plan
        // rows are looked up among subscription products.
        skuDetailsFetcher.querySkuDetailsSubs(billingManager.getClient(), priceIdentifiers, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map detailsMap, Map subscriptionMap) {
                updatePriceList(subscriptionPrice, subscriptionMap);
            }
        });
    }

    /**
     * Puts the built plan rows into the RecyclerView on the UI thread and tells the listener when
     * neither plans nor the single issue ended up visible.
     */
    private void updatePriceList(final SubscriptionPrice subscriptionPrice, final Map skuSubscriptionMap) {
        if (getActivity() != null) {
            // The store callback's thread is not fixed here, so every view change is posted to the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (subscriptionPrice != null) {
                            // A separate database helper is opened here instead of the field,
                            // opened only when it is closed.
                            MagazineDatabase magazineDatabase = new MagazineDatabase(getActivity());
                            if (!magazineDatabase.getDatabase().isOpen()) {
                                magazineDatabase.openDatabase();
                            }
                            ArrayList<Issues> issues = magazineDatabase.getIssues(magId, "0", "");
                            //Parsing Price
                            ArrayList list = buildPriceList(subscriptionPrice, issues, skuSubscriptionMap);
                            // A null list means no issues were found, so the plan list is hidden
                            // instead of getting an adapter.
                            if (list != null) {
                                priceList.setAdapter(new SubscriptionPriceAdapter(context, listener, list));
                            } else {
                                priceList.setVisibility(View.GONE);
                            }
                        }
                        progressBar.setVisibility(View.GONE);

                        // Nothing left to buy on screen: the name header is hidden and the host is
                        // told through onPlansEmpty, with a null check because onDetach clears the
                        // listener.
                        if (priceList.getVisibility() == View.GONE && detailLayout.getVisibility() == View.GONE) {
                            magNameText.setVisibility(View.GONE);
                            if (listener != null) listener.onPlansEmpty();
                        }
                    } catch (Exception e) {
                        // Any failure while building rows ends with only the progress bar hidden;
                        // rows already set stay as they were.
                        progressBar.setVisibility(View.GONE);
                    }

                }
            });
        } else {
            // Once detached there is no activity to post to, so the progress bar is hidden
            // directly.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the chosen issue can be sold alone, fills and prices its row, and then
     * starts the subscription load when price data came from the server.
     */
    private void updateSingleIssueView(final SubscriptionPrice subscriptionPrice) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row starts hidden on each call and is shown only after a store price is
                    // found for it.
                    detailLayout.setVisibility(View.GONE);
                    // With no issue the subscription data is not loaded at all; only the progress
                    // bar is hidden.
                    if (issue != null) {
                        List<String> purchasedIssueIds = database.getPurchasedIssueIds(magId);
                        // The single issue is offered only when it has not been bought and its
                        // price text does not contain "FREE", "Free" or "free"; other mixed
                        // spellings are not checked.
                        if (!purchasedIssueIds.contains(issue.getEditionId())
                                && !issue.getEditionPrice().contains("FREE")
                                && !issue.getEditionPrice().contains("Free")
                                && !issue.getEditionPrice().contains("free")) {
                            monthsText.setText(getResources().getString(R.string.one_issue));
                            issuesText.setText(issue.getEditionName());

                            // The "or" divider between single issue and plans appears only for
                            // non-gold magazines while the plan list is visible and subscription
                            // data is present.
                            if (!isGoldMagazine) {
                                if (priceList.getVisibility() == View.VISIBLE) {
                                    if (subscriptionPrice != null) {
                                        orLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // This fixed identifier marks an issue that cannot be bought: the
                            // button shows "not available" and no store query or click handler is
                            // set up.
                            if (issue.getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                                priceButton.setText(getResources().getString(R.string.not_available));
                                detailLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                orLayout.setVisibility(View.GONE);
                            } else {
                                priceButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Engagement data for the single-issue tap is sent before
                                        // the listener gets the issue, the pending flag and the
                                        // current priceText.
                                        HashMap map = new HashMap();
                                        map.put("OS", "Android");
                                        map.put("Landing Page", "Payment Page");
                                        map.put("Engagement", "SPP - Single issue");
                                        map.put("Page", "Subscription Payment Page");
                                        AppUtils.trackEngagement(getActivity(), map);
                                        listener.onSingleIssueSelected(issue, isPurchasePending, priceText);
                                    }
                                });

                                // With a billing manager the button waits for the store price;
                                // without one it gets the converted local price at once, but the
                                // row remains hidden.
                                if (billingManager != null) {
                                    SkuDetailsFetcher skuDetailsFetcher = new SkuDetailsFetcher();
                                    skuDetailsFetcher.querySingleSkuDetails(billingManager.getClient(), issue.getEditionPriceIdentifier(),
                                            new SkuDetailsCallback() {
                                                @Override
                                                public void onSkuDetailsLoaded(final Map detailsMap, final Map subscriptionMap) {
                                                    // The store answer is posted back to the UI thread
                                                    // before the button and row are touched.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A null map leaves the button, priceText and the
                                                            // hidden row as they were.
                                                            if (detailsMap != null) {
                                                                ProductDetails detail = (ProductDetails)
                                                                        detailsMap.get(issue.getEditionPriceIdentifier());
                                                                // A known product sets selectedDetails, which later
                                                                // changes the savings base in buildPriceList, and
                                                                // shows the store's formatted one-time price.
                                                                if (detail != null) {
                                                                    selectedDetails = detail;
                                                                    priceText = detail
                                                                            .getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                                } else {
                                                                    // No product for this identifier: the button shows
                                                                    // the USD edition price converted to the user's
                                                                    // currency.
                                                                    priceText = formatLocalPrice(issue.getEditionPrice());
                                                                }
                                                                priceButton.setText(priceText);
                                                                detailLayout.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    });

                                                }
                                            });
                                } else {
                                    priceText = formatLocalPrice(issue.getEditionPrice());
                                    priceButton.setText(priceText);
                                }
                            }
                            // Without server subscription data there are no plans to load, so the
                            // divider and progress bar are hidden here.
                            if (subscriptionPrice != null) {
                                loadGooglePrices(subscriptionPrice);
                            } else {
                                orLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else if (subscriptionPrice != null) {
                            // A bought or free issue shows no single-issue row, but the
                            // subscription plans are still loaded.
                            loadGooglePrices(subscriptionPrice);
                            detailLayout.setVisibility(View.GONE);
                            orLayout.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the listener stops later callbacks from reaching a detached host; updatePriceList
     * checks for null before onPlansEmpty.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity; the fragment passes it to the price adapter and calls it
     * from the single-issue button and when no option is shown.
     */
    public interface SubscriptionPlanTappedListener {
        /**
         * Gets the chosen plan's price, duration, issue count and identifier together with the
         * magazine's gold flag and an integer price type.
         */
        void onPlanSelected(String price, String months, String norOfIssues, String priceRident,
                            boolean isGoldMagazine, int isPriceType);

        /**
         * Called when the single-issue button is tapped, with the price text shown on the button
         * at that moment.
         */
        void onSingleIssueSelected(Issues issue, boolean isPurchasePending, String priceText);

        /**
         * Called when neither the plan list nor the single-issue row is visible after the prices
         * load.
         */
        void onPlansEmpty();
    }

}
