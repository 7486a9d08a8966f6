/*
 * Loads everything a magazine's issue screen needs in the background and hands it to the listening
 * Activity or Fragment. fetchIssueDetails uses cached metadata unless the database marks it stale,
 * and it rejects unavailable or age-restricted magazines. It then fetches the issue list and adds
 * price labels, favourite, purchase, subscription and access state, plus the forex price for the
 * user's country. Every failure path stores a message in errorMessage and returns null.
 * deliverResult then reports either the details or that message; with filter "0" it also saves the
 * issues and reports their download percentages.
 */
package com.talvarex.evrorex.task;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.IssueVersionNew;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.IssuesNew;
import com.talvarex.evrorex.models.MagazineMetaDataNew;
import com.talvarex.evrorex.models.SubscriptionDetail;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MagIssueDisplayTask extends CoroutineAsyncTask {
    /**
     * Cast from the Activity or Fragment passed in, which must implement IssueDisplayListener.
     */
    private IssueDisplayListener listener;
    private Context context;
    private MagazineDatabase dataStore;
    /**
     * Set from params[0] in the background step and read again in deliverResult when saving
     * issues.
     */
    private String magazineId;
    /**
     * Replaced by params[2] in fetchIssueDetails; deliverResult caches issues only while it is
     * "0".
     */
    private String filter = "0";
    /**
     * Set just before fetchIssueDetails returns null and passed to onError in deliverResult.
     */
    private String errorMessage;
    private ApiServices apiServices;

    public interface IssueDisplayListener {
        void onDetailsLoaded(IssueDetailsHolder details);
        void onError(String error);
        void onDownloadPercentagesReady(HashMap downloadPercentages);
    }

    public MagIssueDisplayTask(Activity activity) {
        super("GetMagIssueDisplayTask");
        this.listener = (IssueDisplayListener) activity;
        this.dataStore = new MagazineDatabase(activity);
        this.context = activity;
        // Both constructors use the timed service variant for the metadata and issue requests.
        this.apiServices = ApiServiceFactory.evrorexMagServicesTimed();
    }

    public MagIssueDisplayTask(Fragment fragment) {
        super("GetMagIssueDisplayTask");
        this.listener = (IssueDisplayListener) fragment;
        this.dataStore = new MagazineDatabase(fragment.getActivity());
        // The Fragment must be attached, since getActivity supplies both the database context and
        // the task context.
        this.context = fragment.getActivity();
        this.apiServices = ApiServiceFactory.evrorexMagServicesTimed();
    }

    /**
     * Looks for a non-zero free-trial day count at duration dur, then falls back down the chain 6,
     * 5, 4, 2, returning 0 when nothing matches. For example, starting at 6 with entries only for
     * dur 4 (7 days) and dur 2 (14 days), the calls go from 6 to 5 to 4 and return 7.
     */
    private int getFreeTrialDays(List<SubscriptionDetail> list, int dur) {
        for (SubscriptionDetail detail : list) {
            if (detail.getDur() == dur && detail.getAndroidMagFreeTrial() != null && detail.getAndroidMagFreeTrial() != 0) {
                return detail.getAndroidMagFreeTrial();
            }
        }
        if (dur == 6) return getFreeTrialDays(list, 5);
        if (dur == 5) return getFreeTrialDays(list, 4);
        if (dur == 4) return getFreeTrialDays(list, 2);
        return 0;
    }

    /**
     * Converts each edition from the server into an Issues object, keeping server order. Any
     * exception, including one from a null response body, is printed and yields null.
     */
    private ArrayList loadIssues(String magazineId, String filter) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("mid", magazineId);
            
            IssueVersionNew response = apiServices.getMagIssues(params).execute().body();
            ArrayList<Issues> issues = new ArrayList<>();
            for (IssuesNew issue : response.getEdtDetails()) {
                Issues issues1 = new Issues();
                issues1.setEditionName(issue.getEditionName());
                issues1.setEditionImage(issue.getNew_imgPath());
                issues1.setEditionId(issue.getEditionId());
                issues1.setEditionDescription(issue.getEditionDescription());
                issues1.setEditionPrice(issue.getEditionPrice());

                // Free issues keep the plain identifier as given. Paid issues prefer the
                // price-and-diff identifier, then the plain one, and get the placeholder
                // com.talvarex.notavailable when both are missing. For example, a paid issue with
                // diff "" and plain "p1" ends with "p1". A null price throws inside isFreePrice,
                // and the whole load then returns null.
                if (isFreePrice(issue.getEditionPrice())) {
                    issues1.setEditionPriceIdentifier(issue.getEditionPriceIdentifier());
                } else {
                    if (hasDiffIdentifier(issue.getEditionPriceAndDiffIdentifier()) || hasPriceIdentifier(issue.getEditionPriceIdentifier())) {
                        if (hasDiffIdentifier(issue.getEditionPriceAndDiffIdentifier())) {
                            issues1.setEditionPriceIdentifier(issue.getEditionPriceAndDiffIdentifier());
                        } else {
                            issues1.setEditionPriceIdentifier(issue.getEditionPriceIdentifier());
                        }
                    } else {
                        issues1.setEditionPriceIdentifier("com.talvarex.notavailable");
                    }
                }

                issues1.setEditionPriceIdentifierNewsstand(issue.getEditionPriceIdentifierNewsstand());
                issues1.setEditionPublished(String.valueOf(issue.getEditionPublished()));
                issues1.setFormat_type(issue.getFormatType());
                issues1.setNumber_pages(String.valueOf(issue.getNumberPages()));
                issues1.setFormats(issue.getFormats());
                issues.add(issues1);
            }
            return issues;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps server metadata to a one-element list so it has the same shape as the cached list from
     * getMagazineData. Null data gives an empty list.
     */
    public static java.util.ArrayList buildMetaDataList(MagazineMetaDataNew data) {
        java.util.ArrayList<GetMagazineData> metadataList = new java.util.ArrayList<>();
        if (data != null) {
            GetMagazineData meta = new GetMagazineData("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            meta.setMag_Name(data.getMagazineName());
            meta.setAge_rate(data.getAgeRate());
            meta.setMag_gold("" + data.getIsGold());
            meta.setMag_description(data.getMagazineDescription());
            meta.setMag_Notes(data.getNotes());
            meta.setIsCouponAvailable(data.getIsCouponAvailable());
            meta.setIsSpecialIssueAvailable(data.getIsSpecialEditionAvailable());
            meta.setPublisherName(data.getPublisherName());
            meta.setPublisherSlug(data.getPublisherSlug());
            meta.setMagLanguage(data.getMagazineLanguage());
            meta.setMagCountry(data.getCountry());
            // Missing or empty clip availability defaults to "1.0".
            if (data.getIsClipAvailable() != null && !data.getIsClipAvailable().equals("")) {
                meta.setIsClipAvailable(data.getIsClipAvailable());
            } else {
                meta.setIsClipAvailable("1.0");
            }
            meta.setIsSubAvailable(data.getIsSubscriptionAvailable());
            // The newsfeed ID is trimmed before it is stored; a null value throws here.
            meta.setNewsFeedId(data.getNewsfeedID().trim());
            meta.setGeoBlock(data.getGeoblock());
            meta.setKeywords(data.getKeywords());
            meta.setPcat(data.getPcat());
            meta.setScat(data.getScat());
            meta.setIsAdsupported(data.getIsAdsupported());
            meta.setRelatedMagazines(data.getRelatedMagazines());
            meta.setLangCode(data.getLangCode());
            meta.setOriginCode(data.getOriginCode());
            meta.setPubId(data.getPubId());
            meta.setBlockedPages(data.getBlockedPages());
            meta.setPageFrequency(data.getPageFrequency());
            meta.setIsArticleAvailable(data.getIsArticleAvailable());
            meta.setAnd_lst_mag_img(data.getImage());
            meta.setFreeTrialAvailable(data.getFreeTrialAvailable());
            meta.setOtherEditions(data.getOtherEditions());
            meta.setMagUrl(data.getMagURL());
            metadataList.add(meta);
        }
        return metadataList;
    }

    private void logMagazineWarning(String message, String uid) {
        // A null or empty message falls back to a generic retry text, so every warning event has a
        // message.
        String warning = (message == null || message.equals(""))
                ? "Error fetching details from server. Please try again after some time"
                : message;
        HashMap<String, Object> props = new HashMap<>();
        props.put("Action", "Mag Meta");
        props.put("Msg", warning);
        props.put("Page", "Magazine Page");
        props.put("Type", "Warning");
        props.put("UserId", uid);
        props.put("DeviceId", AppUtils.getDeviceId(context));
        AppUtils.sendLogEvent(context, props);
    }

    /**
     * Same test as hasPriceIdentifier: true only for a non-null, non-empty string.
     */
    public boolean hasDiffIdentifier(String priceIdentifier1) {
        return priceIdentifier1 != null && !priceIdentifier1.isEmpty();
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchIssueDetails((String[]) params);
    }

    public boolean hasPriceIdentifier(String priceIdentifier) {
        return priceIdentifier != null && !priceIdentifier.isEmpty();
    }

 
    /**
     * params[0] is the magazine ID, params[1] an optional maximum issue count and params[2] the
     * filter. A missing entry makes the indexing throw inside the try, which ends in the
     * error_fetching result.
     */
    public IssueDetailsHolder fetchIssueDetails(String... params) {
        // Being offline is checked first, so no database or network work is done and the message
        // asks the user to check their connection.
        if (!AppUtils.isNetworkAvailable(context)) {
            errorMessage = context.getResources().getString(R.string.please_check_your_internet);
            return null;
        }
        dataStore.openDatabase();
        magazineId = params[0];

        UserDetails user = dataStore.getUserDetails();
        try {
            ArrayList metaDataList;
            // Stale metadata is fetched again, and the stored row is deleted before the new one is
            // saved so that the fresh copy replaces the old one.
            if (dataStore.isMetadataStale(params[0])) {
                HashMap<String, String> requestMap = new HashMap<>();
                requestMap.put("mid", params[0]);

                MagazineMetaDataNew data = apiServices.getMagMetaData(requestMap).execute().body();
                // The trial search starts at duration 6 and falls back as getFreeTrialDays
                // describes; a non-zero result overrides the server's freeTrialAvailable value.
                int freeTrialDays = getFreeTrialDays(data.getSubscriptionDetails(), 6);
                if (freeTrialDays != 0) {
                    data.setFreeTrialAvailable(String.valueOf(freeTrialDays));
                }
                dataStore.deleteMagazineMetadata(params[0]);
                dataStore.saveMagazineMetaData(params[0], data);
                metaDataList = buildMetaDataList(data);

            } else {
                metaDataList = dataStore.getMagazineData(params[0]);
            }

            String currencyCode;
            String dcr;
            String price;

            // An empty list means neither the cache nor the server gave metadata. This is logged
            // as a warning and reported as error_fetching.
            if (metaDataList == null || metaDataList.isEmpty()) {
                logMagazineWarning("", user.getUserID());
                errorMessage = context.getResources().getString(R.string.error_fetching);
                return null;
            }

            GetMagazineData headerAdapter = (GetMagazineData) metaDataList.get(0);

            String adultRestrict = UserPrefs.getInstance(context).getStringWithDefault("adult_restrict", "");

            // A status of "2" or "0" marks the magazine as unavailable; an empty or null status
            // passes this check.
            if (headerAdapter.getStatus() != null && !headerAdapter.getStatus().equalsIgnoreCase("") && (headerAdapter.getStatus().equalsIgnoreCase("2") || headerAdapter.getStatus().equalsIgnoreCase("0"))) {
                logMagazineWarning("This magazine is not available", user.getUserID());
                errorMessage = context.getResources().getString(R.string.magazine_not_available);
                return null;
            } else if (adultRestrict.equals("1") && headerAdapter.getAge_rate() != null && !headerAdapter.getAge_rate().isEmpty() && Integer.parseInt(headerAdapter.getAge_rate()) >= 8) {
                // Reached when the user's adult_restrict preference is "1" and the magazine's age
                // rate is 8 or more: a rate of "12" blocks, while "7" passes. An ArticleActivity
                // context gets the stories variant of the message.
                if (context instanceof ArticleActivity) {
                    logMagazineWarning(context.getResources().getString(R.string.blocked_under_age_rate_stories_new), user.getUserID());
                    errorMessage = context.getResources().getString(R.string.blocked_under_age_rate_stories_new);
                } else {
                    logMagazineWarning(context.getResources().getString(R.string.blocked_under_age_rate_new), user.getUserID());
                    errorMessage = context.getResources().getString(R.string.blocked_under_age_rate_new);
                }
                return null;
            } else if (user != null && !AppUtils.isAgeAllowed(user.getAgeRating(), headerAdapter.getAge_rate())) {
                if (context instanceof ArticleActivity) {
                    logMagazineWarning(context.getResources().getString(R.string.blocked_under_age_rate_stories), user.getUserID());
                    errorMessage = context.getResources().getString(R.string.blocked_under_age_rate_stories);
                } else {
                    logMagazineWarning(context.getResources().getString(R.string.blocked_under_age_rate), user.getUserID());
                    errorMessage = context.getResources().getString(R.string.blocked_under_age_rate);
                }
                return null;
            } else {

                /*
                 * Build the details holder with the required parameters.
                 */
                IssueDetailsHolder details = new IssueDetailsHolder();
                details.setUserDetails(user);
                if (metaDataList.size() > 0) {
                    details.setMetaData((GetMagazineData) metaDataList.get(0));
                }

                // filter is stored now so deliverResult can read it; the issue load itself is
                // given an empty filter.
                filter = params[2];
                ArrayList<Issues> initialIssues = loadIssues(params[0], "");

                if (initialIssues != null && !initialIssues.isEmpty()) {
                    int count;
                    ArrayList<Issues> allIssues = new ArrayList<>();
                    if (initialIssues.size() > 0) {
                        // params[1] caps the list: with 10 issues, "3" keeps the first 3 and "20"
                        // keeps all 10. A non-numeric or negative value throws, and the whole list
                        // is kept.
                        if (params[1] != null && !params[1].isEmpty()) {
                            try {
                                count = Integer.parseInt(params[1]);
                                allIssues.addAll(initialIssues.subList(0, count > initialIssues.size() ? initialIssues.size() : count));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                allIssues.addAll(initialIssues);
                            }
                        } else {
                            allIssues.addAll(initialIssues);
                        }

                        details.setIssueList(allIssues);

                        // Price labels are built from the capped list, so they line up index for
                        // index with the issue list stored in details.
                        IssuePriceBuilder priceBuilder = new IssuePriceBuilder();
                        ArrayList issuePriceList = priceBuilder.buildPriceList(allIssues);
                        details.setIssuePriceList(issuePriceList);
                    }

                    // Only a real user ID (non-empty and not "0") gets favourite, purchase and
                    // subscription state. Other users get only an access code, computed with an
                    // empty uuid.
                    if (user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equals("0")) {
                        details.setIsFavourite(dataStore.hasFavorite(params[0]));
                        details.setSingleIssuePurchasedList(dataStore.getPurchasedIssueIds(params[0]));
                        SubscriptionIssueFilter subFilter = new SubscriptionIssueFilter();
                        // Subscription filtering works on the capped list, not on every issue the
                        // server returned.
                        details.setSubscribedIssueListArray(subFilter.filterIssues(dataStore, allIssues, params[0]));
                        details.setExpiryDate(subFilter.getLatestEndDate());

                        AccessResolver accessResolver = new AccessResolver();
                        details.setGoldStatus(accessResolver.getAccessCode(context, dataStore, params[0], user.getUuID()));
                    } else {
                        AccessResolver accessResolver = new AccessResolver();
                        details.setGoldStatus(accessResolver.getAccessCode(context, dataStore, params[0], ""));
                    }

                    // Each array entry is a comma-separated list that is flattened below. The
                    // currencySign lookup depends on both flattened lists keeping the same order
                    // and length, so index i of the codes maps to index i of the signs.
                    String[] codeEntries = context.getResources().getStringArray(R.array.currencycode);
                    String[] signEntries = context.getResources().getStringArray(R.array.currencysign);

                    ArrayList<String> currencyCodeList = new ArrayList<>();
                    ArrayList<String> currencySigns = new ArrayList<>();
                    for (String codeEntry : codeEntries) {
                        Collections.addAll(currencyCodeList, codeEntry.split(","));
                    }
                    for (String signEntry : signEntries) {
                        Collections.addAll(currencySigns, signEntry.split(","));
                    }
                    // Only the first forex row for the user's country is used; with no rows, the
                    // defaults of USD, dcr 1 and rate 1 stand.
                    ArrayList<Forex> forexDetails = dataStore.getForexRates(user.getCountry_Code());
                    currencyCode = "USD";
                    dcr = "1";
                    price = "1";
                    try {
                        if (forexDetails != null && forexDetails.size() != 0) {
                            if (forexDetails.size() > 0) {
                                currencyCode = forexDetails.get(0).getCurrencyCode();
                                price = forexDetails.get(0).getRate();
                                // VND uses a fixed dcr value
                                if (currencyCode.equalsIgnoreCase("VND")) {
                                    dcr = "0.000044";
                                } else {
                                    dcr = forexDetails.get(0).getDcr();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any error while reading the row resets all three values together, so no
                        // partial mix of defaults and row values is kept.
                        e.printStackTrace();
                        currencyCode = "USD";
                        dcr = "1";
                        price = "1";
                    }


                    String forexDcr;
                    // An unlisted currency falls back to USD with rate and dcr "1". USD must
                    // therefore appear in the currencycode array, or the lookup below gets index
                    // -1 and throws.
                    if (currencyCodeList.indexOf(currencyCode) < 0) {
                        forexDcr = "1";
                        price = "1";
                        currencyCode = "USD";
                    } else {
                        forexDcr = dcr;
                    }
                    // Takes the sign at the same index as the code: if EUR is the third flattened
                    // code, the third flattened sign is used.
                    String currencySign = currencySigns.get(currencyCodeList.indexOf(currencyCode));

                    ForexPrice priceF = new ForexPrice();
                    priceF.setCurrencySymbol(currencySign);
                    priceF.setCurrencyCodes(currencyCode);
                    priceF.setForexDcr(forexDcr);
                    priceF.setForexPrice(price);
                    details.setForexPrice(priceF);

                    return details;

                }
                // Reached when the issue load failed or returned no issues.
                errorMessage = context.getResources().getString(R.string.error_fetching);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in the steps above ends here with the generic fetch error.
        errorMessage = context.getResources().getString(R.string.error_fetching);
        return null;
    }

    public boolean isFreePrice(String editionPrice) {
        // Matches only these three spellings, so a value such as "FrEe" counts as paid; a null
        // price throws.
        return editionPrice.contains("FREE") || editionPrice.contains("Free") || editionPrice.contains("free");
    }

    /**
     * Does nothing when no listener is set. Otherwise it calls onDetailsLoaded for a non-null
     * result and onError with the stored message for null.
     */
    public void deliverResult(IssueDetailsHolder issueDetail) {
        super.onPostExecute(issueDetail);
        if (listener != null) {
            if (issueDetail != null) {
                listener.onDetailsLoaded(issueDetail);

                // Only the default filter "0" saves the issues under that filter and reports their
                // download percentages, and only when the list is non-empty.
                if (filter.equals("0")) {
                    dataStore.saveIssues(magazineId, "0", issueDetail.getIssueList());
                    if (issueDetail.getIssueList().size() > 0) {
                        listener.onDownloadPercentagesReady(dataStore.getDownloadPercentages(issueDetail.getIssueList()));
                    }

                    if (issueDetail.getIssueList().size() > 0) {
                        listener.onDownloadPercentagesReady(dataStore.getDownloadPercentages(issueDetail.getIssueList()));
                    }

                }
            } else {
                listener.onError(errorMessage);
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((IssueDetailsHolder) result);
    }

}
