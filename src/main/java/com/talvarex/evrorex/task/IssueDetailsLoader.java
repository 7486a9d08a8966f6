/*
 * Loads everything a special-issues screen needs for one magazine in the background and hands it
 * to the hosting fragment through IssueDetailsListener. The constructor starts the task at once.
 * loadIssueDetails gets issues from the API or the local cache, trims them to a requested count,
 * and adds prices, purchase and download state, access status and a currency choice into one
 * IssueDetailsHolder. handleResult then reports success or failure and, in API mode, caches the
 * issues and sends a download-progress map. magazineId and issueMode are written in the background
 * step and read again in handleResult, so that step must run first.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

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
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.database.MagazineDatabase;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Coroutine-based AsyncTask for loading issue details (special issues).
 * Uses callback interface to deliver data.
 */
public class IssueDetailsLoader extends CoroutineAsyncTask {
    private Context context;
    private MagazineDatabase database;
    private String magazineId;
    /**
     * Starts as "0", the API mode. loadIssueDetails replaces it with the fourth execute argument,
     * and handleResult uses it to decide whether to cache the list.
     */
    private String issueMode = "0";

    /**
     * The fragment passed to the constructor is cast to this type, so a fragment that does not
     * implement it fails with ClassCastException at construction.
     */
    public interface IssueDetailsListener {
        void onIssueDetailsLoaded(IssueDetailsHolder holder);
        void onLoadFailed();
        void onIssueMapReady(HashMap issueMap);
    }

    private IssueDetailsListener listener;

    /**
     * Calls execute as its last step, so listener, context and database are already set when
     * background work begins. The arguments become params[0..3]: magazineId, the literal
     * "android", type (the maximum number of issues to show) and viewAllType (the issue mode).
     */
    public IssueDetailsLoader(Fragment fragment, String magazineId, String type, String viewAllType) {
        super("GetMagazineSpecialIssuesTask");
        this.listener = (IssueDetailsListener) fragment;
        this.context = fragment.getActivity();
        this.database = new MagazineDatabase(fragment.getActivity());
        execute(new String[]{magazineId, "android", type, viewAllType});
    }

    /**
     * Fetches special issue tab data from API.
     */
    private ArrayList fetchSpecialIssues(String magazineId) {
        // This is a blocking Retrofit call, so it may only run from the background step. It asks
        // only for special issues (isSpecialIssue "1").
        ApiServices magServices = ApiServiceFactory.evrorexMagServicesTimed();
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", magazineId);
        params.put("isSpecialIssue", "1");
        Call<IssueVersionNew> magIssuesCall = magServices.getMagIssues(params);
        try {
            Response<IssueVersionNew> issueResponse = magIssuesCall.execute();
            if (issueResponse.isSuccessful() && issueResponse.body() != null) {
                IssueVersionNew issueVersion = issueResponse.body();
                ArrayList<Issues> special = new ArrayList<>();
                // Converts each API record into the Issues model used by the cache and the list,
                // and marks every item as a special issue. The published value and the page count
                // become strings through String.valueOf.
                for (IssuesNew eachIssue : issueVersion.getEdtDetails()) {
                    Issues item = new Issues();
                    item.setEditionName(eachIssue.getEditionName());
                    item.setEditionImage(eachIssue.getNew_imgPath());
                    item.setEditionId(eachIssue.getEditionId());
                    item.setEditionDescription(eachIssue.getEditionDescription());
                    item.setEditionPrice(eachIssue.getEditionPrice());
                    // Prefers the combined price-and-difference identifier and falls back to the
                    // plain price identifier only when the first is null.
                    if (eachIssue.getEditionPriceAndDiffIdentifier() != null)
                        item.setEditionPriceIdentifier(eachIssue.getEditionPriceAndDiffIdentifier());
                    else
                        item.setEditionPriceIdentifier(eachIssue.getEditionPriceIdentifier());
                    item.setEditionPriceIdentifierNewsstand(eachIssue.getEditionPriceIdentifierNewsstand());
                    item.setEditionPublished(String.valueOf(eachIssue.getEditionPublished()));
                    item.setFormat_type(eachIssue.getFormatType());
                    item.setNumber_pages(String.valueOf(eachIssue.getNumberPages()));
                    item.setFormats(eachIssue.getFormats());
                    item.setIsSpecialIssue("1");
                    special.add(item);
                }
                return special;
            } else {
                // A non-success or empty-body response is reported to EventTracker with the HTTP
                // status code and request URL, and the method then falls through to return null.
                String reqUrl = String.valueOf(issueResponse.code());
                String req_URL = magIssuesCall.request().url().toString();
                EventTracker tracker = new EventTracker();
                Exception ex = new Exception("GetMagazineSpecialIssues API failed");
                tracker.trackError(ex, reqUrl, req_URL);
            }
        } catch (Exception e) {
            // Network and parsing failures are tracked too, tagged "EXCEPTION", so callers see
            // null in both failure cases.
            String req_URL = magIssuesCall.request() != null
                    ? magIssuesCall.request().url().toString()
                    : "unknown";
            EventTracker tracker = new EventTracker();
            tracker.trackError(e, "EXCEPTION", req_URL);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return loadIssueDetails((String[]) params);
    }

    /**
     * Builds the holder step by step. Any exception not caught locally reaches the outer catch,
     * and the method returns null, which handleResult turns into onLoadFailed.
     */
    public IssueDetailsHolder loadIssueDetails(String... params) {
        try {
            database.openDatabase();
            // Kept in the field so that handleResult can save the issues under the same magazine.
            magazineId = params[0];
            IssueDetailsHolder holder = new IssueDetailsHolder();
            UserDetails userName = database.getUserDetails();
            // Only the first metadata row is used. With no rows, the holder's metadata stays
            // unset.
            ArrayList<GetMagazineData> arrayListData = database.getMagazineData(params[0]);
            if (arrayListData != null && arrayListData.size() > 0) {
                holder.setMetaData(arrayListData.get(0));
            }
            ArrayList<Issues> specialListArray = new ArrayList<>();
            ArrayList<Issues> loadedIssues;
            // Mode "0" fetches from the API. Any other value reads the special issues cached in
            // the database under type "1".
            issueMode = params[3];
            if (issueMode.equals("0")) {
                loadedIssues = fetchSpecialIssues(magazineId);
            } else {
                loadedIssues = database.getIssues(magazineId, "1", "");
            }
            // params[2] caps the list. Count 4 with 10 issues gives the first 4 and view-all true.
            // Count 12 with 6 issues is cut to 6 and gives view-all false. Count 10 with 10 issues
            // keeps view-all true, because the count is not larger than the size.
            if (params[2] != null && !params[2].isEmpty()) {
                try {
                    int count = Integer.parseInt(params[2]);
                    if (count > loadedIssues.size()) {
                        count = loadedIssues.size();
                        holder.setHasToShowSpecialIssueViewAll(false);
                    } else {
                        holder.setHasToShowSpecialIssueViewAll(true);
                    }
                    List<Issues> listData = loadedIssues.subList(0, count);
                    // A count of 0 gives an empty sublist, so all issues are shown instead.
                    if (listData != null && listData.size() > 0) {
                        specialListArray.addAll(listData);
                    } else {
                        specialListArray.addAll(loadedIssues);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    specialListArray.addAll(loadedIssues);
                }
            } else {
                specialListArray.addAll(loadedIssues);
            }
            // The list, its prices and the user are set only when there is at least one issue.
            if (specialListArray.size() > 0) {
                IssuePriceBuilder priceBuilder = new IssuePriceBuilder();
                ArrayList priceList = priceBuilder.buildPriceList(specialListArray);
                holder.setSpecialIssueList(specialListArray);
                holder.setSpecialIssuePriceList(priceList);
                holder.setUserDetails(userName);
                // Purchased issue IDs are looked up only for a signed-in user, meaning a user ID
                // that is non-null, non-empty and not "0".
                if (userName != null && userName.getUserID() != null &&
                        !userName.getUserID().isEmpty() && !userName.getUserID().equals("0")) {
                    holder.setSingleIssuePurchasedList(database.getPurchasedIssueIds(params[0]));
                }
            }
            // Downloading edition IDs are fetched on every run, even when the list is empty.
            holder.setDownloadingArrayList(database.getDownloadingEditionIds(params[0], "1"));
            // Uses the same signed-in test as above. A guest passes an empty UUID to
            // AccessResolver.
            if (userName != null && userName.getUserID() != null && !userName.getUserID().isEmpty() &&
                    !userName.getUserID().equals("0")) {
                holder.setGoldStatus(new AccessResolver().getAccessCode(context, database, params[0], userName.getUuID()));
            } else {
                holder.setGoldStatus(new AccessResolver().getAccessCode(context, database, params[0], ""));
            }
            // Each resource-array entry may hold several comma-separated values. Both arrays are
            // flattened in the same order, so index i of codeList matches index i of symbolList.
            String[] codeArray = context.getResources().getStringArray(R.array.currencycode);
            String[] currencySign = context.getResources().getStringArray(R.array.currencysign);
            ArrayList<String> codeList = new ArrayList<>();
            ArrayList<String> symbolList = new ArrayList<>();
            for (String code : codeArray) {
                Collections.addAll(codeList, code.split(","));
            }
            for (String sign : currencySign) {
                Collections.addAll(symbolList, sign.split(","));
            }
            // Only the first forex row for the user's country is read. A null user record throws
            // here and ends in the outer catch.
            ArrayList<Forex> forexList = database.getForexRates(userName.getCountry_Code());
            String selectedCode = "USD";
            String selectedDcr = "1";
            String currencyCode;
            String currencyRate;
            String dcr;
            if (forexList != null && forexList.size() != 0) {
                try {
                    if (forexList.size() > 0) {
                        currencyCode = forexList.get(0).getCurrencyCode();
                        currencyRate = forexList.get(0).getRate();
                        // VND uses a fixed dcr value instead of the stored one. Other codes take
                        // dcr from the row.
                        if (currencyCode.equalsIgnoreCase("VND")) {
                            dcr = "0.000044";
                        } else {
                            dcr = forexList.get(0).getDcr();
                        }
                    } else {
                        currencyCode = "";
                        dcr = "";
                        currencyRate = dcr;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    currencyCode = "USD";
                    dcr = "1";
                    currencyRate = dcr;
                }
            } else {
                currencyCode = "USD";
                dcr = "1";
                currencyRate = dcr;
            }
            // Unknown currencies fall back to USD with a neutral rate
            if (codeList.indexOf(currencyCode) < 0) {
                currencyRate = "1";
            } else {
                // A supported code passes its code and dcr through. An unsupported code such as
                // "XYZ" leaves selectedCode "USD" and selectedDcr "1", with the rate forced to
                // "1".
                selectedDcr = dcr;
                selectedCode = currencyCode;
            }
            // The symbol is taken from the same position as selectedCode in codeList, so "USD"
            // must be in the currency-code array for the fallback to resolve.
            String currencySymbol = symbolList.get(codeList.indexOf(selectedCode));
            ForexPrice forexPrice = new ForexPrice();
            forexPrice.setCurrencySymbol(currencySymbol);
            forexPrice.setCurrencyCodes(selectedCode);
            forexPrice.setForexDcr(selectedDcr);
            forexPrice.setForexPrice(currencyRate);
            holder.setForexPrice(forexPrice);
            return holder;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(Object holder) {
        // Casts the background result to the holder type and hands it to handleResult.
        handleResult((IssueDetailsHolder) holder);
    }

    public void handleResult(IssueDetailsHolder holder) {
        // Runs the parent hook before any listener call.
        super.onPostExecute(holder);
        if (holder != null && listener != null) {
            // The listener gets the holder before the issues are cached.
            listener.onIssueDetailsLoaded(holder);
            // Issues fetched from the API are cached before the map is delivered
            if (issueMode.equals("0")) {
                database.saveIssues(magazineId, "1", holder.getSpecialIssueList());
                // The download-progress map is built and sent only for a non-empty list. Cached
                // mode sends no map.
                if (holder.getSpecialIssueList().size() > 0) {
                    HashMap issueMap = database.getDownloadPercentages(holder.getSpecialIssueList());
                    listener.onIssueMapReady(issueMap);
                }
            }
        } else {
            // A null holder, from any failure in loadIssueDetails, is reported as onLoadFailed.
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }
}
