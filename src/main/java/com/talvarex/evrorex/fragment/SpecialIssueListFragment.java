/*
 * Shows one magazine's special issues in a grid and routes taps on them to the host activity.
 * onCreate reads the arguments set by newInstance, opens the local magazine database and creates
 * the Glide request manager. onViewCreated starts an IssueDetailsLoader, whose result arrives in
 * onIssueDetailsLoaded; that method fills specialIssues, builds or refills the adapter, adds the
 * paging scroll listener and the action listener, and then requests prices. Scrolling to the end
 * starts an IssuesLoaderTask keyed on the last published date, and onIssueResult appends and
 * prices that range. Prices come back from a billing query and are posted to displayPriceResult on
 * the UI thread, while viewState decides whether a reload refills the existing adapter or replaces
 * it.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingLifecycle;
import app.billing.SkuDetailsCallback;
import app.billing.SkuDetailsFetcher;
import app.database.MagazineDatabase;
import app.adapters.IssueListAdapter3;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.IssueDetailsLoader;
import com.talvarex.evrorex.task.IssuesLoaderTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import callback.HostCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both loader callback interfaces are implemented here: IssueDetailsLoader delivers the first page
 * through onIssueDetailsLoaded, and IssuesLoaderTask delivers later pages through onIssueResult
 * and download progress maps through onSubmitParams and onIssueMapReady.
 */
public class SpecialIssueListFragment extends Fragment implements IssueDetailsLoader.IssueDetailsListener, IssuesLoaderTask.IssuesUiCallback {
    /**
     * Created in onCreateView with a column count chosen from the screen_type resource, and read
     * by the scroll listener to find the last visible position.
     */
    private GridLayoutManager layoutManager;
    private RequestManager requestManager;

    private RecyclerView recyclerView;
    private String magazineId;
    private String magazineName;
    private boolean fromEvriVo;
    private UserDetails userDetails;
    private IssueListAdapter3 adapter;
    /**
     * Edition ids currently downloading for this magazine, as returned by offlineStore. Each
     * refresh clears it and then replaces it with a new query result.
     */
    private ArrayList issueEntries;
    private GetMagazineData magazineData;
    private boolean goldUser;
    /**
     * Starts as "0" and is only overwritten in onIssueDetailsLoaded; onDownload compares it
     * against "1", "2" and "4" to pick an access mode.
     */
    private String goldStatus = "0";
    /**
     * Read from preferences in onCreateView with an empty default; only a value longer than two
     * characters affects onDownload.
     */
    private String evriVoLibId = "";
    private BillingLifecycle billingHelper;
    /**
     * Stops the scroll listener from starting a second page request while one is running. It is
     * set before the task starts and cleared in onIssueResult when a bundle arrives.
     */
    private boolean loadingMore = false;
    /**
     * Holds "1" at construction and after onDestroyView, "0" after onCreate, and "2" after
     * reloadSpecialIssues. It is passed to IssueDetailsLoader, and only "2" makes
     * onIssueDetailsLoaded refill the existing adapter instead of creating a new one.
     */
    private String viewState = "1";

    /**
     * Every issue loaded so far, in load order. Its last element is the paging cursor, and its
     * size before an append gives the start index of the next price range.
     */
    private final ArrayList specialIssues;

    public SpecialIssueListFragment() {
        this.issueEntries = new ArrayList();
        specialIssues = new ArrayList();
    }

    private HostCallback listener;

    /**
     * Needs magazineData, which onIssueDetailsLoaded sets, because the publisher name and slug are
     * appended to the host call.
     */
    private void sendIssueEvent(String type, String magazineSlug, String editionName, String editionSlug) {
        if (listener != null) {
            listener.showDescriptionDialog(type, magazineSlug, editionName, editionSlug, magazineData.getPublisherName(), magazineData.getPublisherSlug());
        }
    }

    /**
     * Borrows the billing helper from the host lazily, only when the activity is an
     * IssueActivityNew; for any other host it stays null.
     */
    private void ensureBillingHelper() {
        if (billingHelper == null && getActivity() instanceof IssueActivityNew) {
            billingHelper = ((IssueActivityNew) getActivity()).getBillingHelper();
        }
    }

    private MagazineDatabase offlineStore;

    ForexPrice forexPrice;

    /**
     * Builds one SingleIssuePrice per given issue, in the same order, so entry i matches adapter
     * position startPosition + i. Without a forex rate it returns before querying, and that range
     * shows no prices.
     */
    private void loadPrices(GetPriceFromIdentifier getPriceFromIdentifier) {
        ensureBillingHelper();
        List subsIdentifiers = new ArrayList();
        // The callback iterates this copy, so later changes to the holder's list do not shift the
        // price order.
        ArrayList skuList = new ArrayList(getPriceFromIdentifier.getIssuesArrayList());
        ArrayList priceList = new ArrayList();
        float forex = 1f;
        if (forexPrice != null && forexPrice.getForexPrice() != null) {
            forex = Float.parseFloat(forexPrice.getForexPrice());
        } else {
            return;
        }

        // Only non-free issues with a real identifier are sent to the billing query. The free test
        // matches only the spellings "FREE", "Free" and "free".
        for (Issues sku : (ArrayList<Issues>) skuList) {
            if (!sku.getEditionPrice().contains("FREE") && !sku.getEditionPrice().contains("Free") && !sku.getEditionPrice().contains("free") && !sku.getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                subsIdentifiers.add(sku.getEditionPriceIdentifier());
            }
        }
        float finalForex = forex;
        // The callback does the pricing. It reads inSkuDetailsMap for one-time products and
        // ignores subsSkuDetailsMap.
        new SkuDetailsFetcher().querySkuDetailsInApp(billingHelper.getClient(), subsIdentifiers, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(Map inSkuDetailsMap, Map subsSkuDetailsMap) {
                for (Issues sku : (ArrayList<Issues>) skuList) {
                    SingleIssuePrice singleIssuePrice = new SingleIssuePrice();
                    if (!sku.getEditionPrice().contains("FREE") && !sku.getEditionPrice().contains("Free") && !sku.getEditionPrice().contains("free")) {
                        // Identifiers that were never queried, such as "com.talvarex.notavailable", get
                        // no entry in the map. They fall through to the local forex conversion
                        // below.
                        com.android.billingclient.api.ProductDetails skuDetails = inSkuDetailsMap == null ? null : (com.android.billingclient.api.ProductDetails) inSkuDetailsMap.get(sku.getEditionPriceIdentifier());
                        if (skuDetails != null) {
                            singleIssuePrice.setPrice(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            singleIssuePrice.setPaymentThroughGoogle(true);
                        } else {
                            // Local fallback price, rounded to two decimals: an edition price of
                            // "4.99" at a forex of 1.1 gives 5.489, which becomes 548.9 after
                            // multiplying by 100, rounds to 549 and divides back to 5.49. A
                            // non-numeric edition price makes Float.parseFloat throw here.
                            String calc_curr = String.valueOf(Math.round((Float.parseFloat(sku.getEditionPrice()) * finalForex) * 100.00) / 100.00);
                            singleIssuePrice.setPrice(forexPrice.getCurrencySymbol() + " " + calc_curr);
                            singleIssuePrice.setPaymentThroughGoogle(false);
                        }
                    } else {
                        // Free issues still get an entry, with an empty price, so the list stays
                        // aligned with the positions.
                        singleIssuePrice.setPrice("");
                        singleIssuePrice.setPaymentThroughGoogle(false);
                    }
                    priceList.add(singleIssuePrice);
                }
                GetPriceResult getPriceResult = new GetPriceResult();
                getPriceResult.setStartPosition(getPriceFromIdentifier.getStartPosition());
                getPriceResult.setEndPosition(getPriceFromIdentifier.getEndPosition());
                getPriceResult.setSpecialIssue(getPriceFromIdentifier.isSpecialIssue());
                getPriceResult.setPriceArrayList(priceList);
                // The billing callback may run off the main thread or after the fragment has
                // detached. A null activity drops the result, and otherwise it is posted to the UI
                // thread.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() ->
                            displayPriceResult(getPriceResult)
                    );
                }

            }
        });
    }

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static SpecialIssueListFragment newInstance(String magazineId, String magazineName, boolean fromSrz) {
        SpecialIssueListFragment fragment = new SpecialIssueListFragment();
        Bundle args = new Bundle();
        args.putString("arg_magazineId", magazineId);
        args.putString("arg_magazine_name", magazineName);
        args.putBoolean("arg_from_srz", fromSrz);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stamps the current magazine id onto the issue before handing it to the host. Without a host
     * nothing happens.
     */
    private void launchIssue(Issues issues, String accessMode, String storedUserId) {
        if (listener != null) {
            issues.setMid(magazineId);
            listener.onIssueTapped(issues, accessMode, storedUserId, true, true);
        }
    }

    private void requestIssuePurchase(String editionId, String itemType, Boolean goldFlow) {
        HostCallback handler = listener;
        if (handler != null) {
            handler.onIssueSelected(magazineName, editionId, itemType, goldFlow);
        }
    }

    /**
     * Treats the user as signed in only when the user id is non-null, non-empty and not "0"; any
     * other user opens the login screen instead of the purchase flow.
     */
    private void handleIssueSelection(Issues selectedIssue, String purchaseMode, boolean subscribeFlag) {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.onSinglePurchaseSelected(purchaseMode, selectedIssue, subscribeFlag);
            }
        } else if (listener != null) {
            listener.openLoginScreen();
        }
    }

    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder detailsHolder) {
        // A detached fragment, a null holder or an empty special issue list returns early. In that
        // case no adapter, listeners or price query are set up.
        if (!isAdded() || detailsHolder == null || detailsHolder.getSpecialIssueList() == null || detailsHolder.getSpecialIssueList().isEmpty()) {
            return;
        }
        userDetails = detailsHolder.getUserDetails();
        forexPrice = detailsHolder.getForexPrice();
        // Status "1" or "2" marks a gold user and copies the status. "3" copies the status but
        // leaves goldUser as it was, and otherwise a geo-based gold user becomes gold with status
        // "1". goldUser is only ever set to true in this class.
        if (detailsHolder.getGoldStatus().equalsIgnoreCase("1") || detailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
            goldUser = true;
            goldStatus = detailsHolder.getGoldStatus();
        } else if (detailsHolder.getGoldStatus().equalsIgnoreCase("3")) {
            goldStatus = "3";
        } else if (detailsHolder.isGeoBasedGoldUser()) {
            goldUser = true;
            goldStatus = "1";
        }
        magazineData = detailsHolder.getMetaData();
        // Turns off change animations so repeated notify calls for progress and prices do not
        // cross-fade items. If the animator is not a SimpleItemAnimator, the failure is logged and
        // loading continues.
        try {
            ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }

        // The list is refilled from the loaded details. Its last element drives the paging cursor
        // below.
        specialIssues.clear();
        specialIssues.addAll(detailsHolder.getSpecialIssueList());

        // Reuses the adapter only on a reload (viewState "2"); a first load or a recreated view
        // gets a new adapter bound to the RecyclerView.
        if (adapter != null && viewState.equals("2")) {
            adapter.clearAll();
            adapter.addIssueDetails(detailsHolder);
            adapter.notifyDataSetChanged();
        } else {
            IssueListAdapter3 titleListScreen = new IssueListAdapter3(fromEvriVo, getActivity(), requestManager, detailsHolder, true, false, false, getParentFragmentManager());
            adapter = titleListScreen;
            recyclerView.setAdapter(adapter);
        }

        // Tells the adapter which editions for this magazine are already downloading.
        issueEntries = offlineStore.getDownloadingEditionIds(magazineId, "1");
        adapter.setActiveDownloads(issueEntries);

        // A new scroll listener is added on each call of this method.
        RecyclerView.OnScrollListener offsetScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int i) {
                // Glide loads pause while the user drags and resume when scrolling stops; during
                // settling neither call is made, so the state from the drag carries over.
                if (i == RecyclerView.SCROLL_STATE_IDLE)
                    requestManager.resumeRequests();
                if (i == RecyclerView.SCROLL_STATE_DRAGGING)
                    requestManager.pauseRequests();
                super.onScrollStateChanged(recyclerView, i);
            }

            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Detects the end of the list: with the first visible position at 10, 6 attached
                // children and 16 items, 10 + 6 equals 16, so the next page is requested.
                if (visibleItemCount + firstVisibleItem == totalItemCount && !loadingMore) {
                    if (magazineData != null) {
                        if (!specialIssues.isEmpty()) {
                            String lastPublished = "";
                            try {
                                // The paging cursor is the published date of the last loaded
                                // issue. If reading it fails, lastPublished stays empty and no page is
                                // requested.
                                lastPublished = ((Issues) specialIssues.get(specialIssues.size() - 1)).getEditionPublished();
                            } catch (Exception ex) {
                                ErrorReporter.logException(ex);
                            }
                            //load more items at end
                            if (!lastPublished.isEmpty()) {
                                // Paging stops once the last loaded date equals the magazine's
                                // first issue date from magazineData.
                                if (!magazineData.getAnd_first_issue_date().equals(lastPublished)) {
                                    //call async task
                                    loadingMore = true;
                                    if (listener != null) listener.displayProgress();

                                    // The task's result comes back through onIssueResult on this
                                    // fragment.
                                    IssuesLoaderTask issuesLoaderTask = new IssuesLoaderTask("GetMagazineIssuesTask");
                                    issuesLoaderTask.attachFragment(SpecialIssueListFragment.this, true);
                                    issuesLoaderTask.execute(
                                            magazineId,
                                            lastPublished

                                    );
                                }
                            }
                        }
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(offsetScrollListener);

        adapter.setListener(new IssueListAdapter3.IssueActionListener() {
            @Override
            public void onPurchase(boolean z, Issues issues, String str) {
                // The adapter's arguments are reordered for handleIssueSelection: the boolean
                // becomes the subscribe flag and the string becomes the purchase mode.
                handleIssueSelection(issues, str, z);
            }

            @Override
            public void onSignUp() {
                if (listener != null) listener.onLoginDismissed();
            }

            @Override
            public void onShowDescription(String magazineName, String slug) {
                // Only the edition name and slug are known here, so the type and magazine slug are
                // empty.
                sendIssueEvent("", "", magazineName, slug);

            }

            @Override
            public void onDownload(Issues issues, ArrayList subscribedList, ArrayList purchasedList) {
                String str = UserPrefs.getInstance(getActivity()).getStringPref("isNewUser");
                // A stored isNewUser value of "1" shows the login prompt instead of opening the
                // issue.
                if (str.equals("1")) {
                    AppUtils.showLoginForPurchase(getActivity());
                } else {
                    if (issues != null) {
                        // An edition price containing any of the three free spellings opens the
                        // issue with mode "5", whatever the user's status.
                        if ((!issues.getEditionPrice().contains("free"))) {
                            if ((!issues.getEditionPrice().contains("Free"))) {
                                if ((!issues.getEditionPrice().contains("FREE"))) {
                                    // Mode "16" is chosen when goldStatus is "4", when the
                                    // fragment was opened with the arg_from_srz flag, or when a
                                    // library id longer than two characters is stored and the
                                    // status is neither "1" nor "2". It is checked before the gold
                                    // branches, so it takes precedence over them.
                                    if (goldStatus.equalsIgnoreCase("4") || fromEvriVo || (evriVoLibId != null && evriVoLibId.length() > 2
                                            && !goldStatus.equalsIgnoreCase("1") && !goldStatus.equalsIgnoreCase("2"))) {
                                        launchIssue(issues, "16", userDetails.getUserID());
                                        return;
                                    }
                                    // A non-gold user gets mode "3" if subscribed to the edition,
                                    // "4" if purchased, and "7" otherwise. A gold user gets "1" or
                                    // "2" from goldStatus, and with any other status nothing is
                                    // opened.
                                    if (!goldUser) {
                                        if (subscribedList.contains(issues.getEditionId())) {
                                            launchIssue(issues, "3", userDetails.getUserID());
                                            return;
                                        } else if (purchasedList.contains(issues.getEditionId())) {
                                            launchIssue(issues, "4", userDetails.getUserID());
                                            return;
                                        }
                                        launchIssue(issues, "7", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("1")) {
                                        launchIssue(issues, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        launchIssue(issues, "2", userDetails.getUserID());
                                    }
                                } else {
                                    launchIssue(issues, "5", userDetails.getUserID());
                                }
                            } else {
                                launchIssue(issues, "5", userDetails.getUserID());
                            }
                        } else {
                            launchIssue(issues, "5", userDetails.getUserID());
                        }
                    }
                }
            }

            @Override
            public void onRead(String str) {
                // Reading from the adapter goes to the host purchase flow with item type "1" and
                // the gold flow flag set.
                requestIssuePurchase(str, "1", true);
            }

            @Override
            public void onLogin() {
                if (listener != null) listener.openLoginScreen();
            }
        });

        // Prices the whole first page: positions 0 up to the list size, marked as the
        // special-issue range.
        GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
        getPriceFromIdentifier.setStartPosition(0);
        getPriceFromIdentifier.setEndPosition(detailsHolder.getSpecialIssueList().size());
        getPriceFromIdentifier.setSpecialIssue(true);
        getPriceFromIdentifier.setIssuesArrayList(detailsHolder.getSpecialIssueList());
        loadPrices(getPriceFromIdentifier);
        return;
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onSubmitParams(HashMap downloadTracker) {
        onIssueMapReady(downloadTracker);
    }

    /**
     * Re-reads the downloading editions for magazine s and tells the adapter that edition s2
     * changed.
     */
    public void replaceIssuesForEdition(String s, String s2) {
        issueEntries.clear();
        issueEntries = offlineStore.getDownloadingEditionIds(s,"1");

        if (adapter != null) {
            adapter.setActiveDownloads(issueEntries);
            adapter.notifyEditionChanged(s2);
        }

    }

    /**
     * The arguments are the other way round from the sibling methods: s2 is the magazine key for
     * the query, and s is the edition marked as complete.
     */
    public void replaceIssuesForLibrary(String s, String s2) {
        issueEntries.clear();
        issueEntries = offlineStore.getDownloadingEditionIds(s2,"1");

        if (adapter != null) {
            adapter.markDownloadComplete(s);
            adapter.setActiveDownloads(issueEntries);
        }

    }

    @Override
    public void onIssueResult(IssuesLoaderTask.IssueBundle specialIssueBundle) {
        if (isAdded()) {
            if(specialIssueBundle != null){
             adapter.appendIssues(
                        specialIssueBundle.getIssues(),
                        specialIssueBundle.getPriceGroups(),
                        specialIssueBundle.getGroupedIssues()
                );
             previousIssueCount = specialIssues.size();

             specialIssues.addAll(specialIssueBundle.getIssues());
             loadingMore = false;

             GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
             getPriceFromIdentifier.setStartPosition(previousIssueCount);
             getPriceFromIdentifier.setEndPosition(specialIssues.size());
             // Later pages are priced with the special-issue flag off, unlike the first page.
             getPriceFromIdentifier.setSpecialIssue(false);
             getPriceFromIdentifier.setIssuesArrayList(specialIssueBundle.getIssues());

             loadPrices(getPriceFromIdentifier);
         }
            // The progress indicator shown when the page request started is hidden whether or not
            // a bundle arrived, but only while the fragment is attached.
            if (listener != null) {
                listener.hideProgress();
            }
        }
    }

    /**
     * Refreshes the downloading editions for the given slug and notifies the adapter about edition
     * s.
     */
    public void replaceIssuesForSlug(String s, String slug) {
        issueEntries.clear();
        issueEntries = offlineStore.getDownloadingEditionIds(slug, "1");
        if (adapter != null) {
            adapter.setActiveDownloads(issueEntries);
            adapter.notifyEditionChanged(s);
        }
    }

    @Override
    public void onIssueMapReady(HashMap progressMap) {
        if (progressMap != null && !progressMap.isEmpty() && adapter != null) {
            adapter.applyDownloadProgress(progressMap);
        }
    }

    /**
     * Set and read only within onIssueResult, to mark where the new page starts.
     */
    int previousIssueCount;


    /**
     * Runs on the UI thread via loadPrices and writes the prices into the adapter range from start
     * to end. It skips the update if the fragment has detached or the adapter is gone.
     */
    public void displayPriceResult(GetPriceResult priceResult) {
        if (isAdded()) {
            if (adapter != null) {
                adapter.replacePrices(priceResult.getPriceArrayList(), priceResult.getStartPosition(), priceResult.getEndPosition());
            }
        }
    }


    /**
     * Only the intent and the state reach the adapter's download progress update.
     */
    public void forwardPurchaseIntent(Intent intent, String title, String state) {
        if (adapter != null) {
            adapter.updateDownloadProgress(intent, state);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if ((context instanceof Activity)) {
            listener = (HostCallback) getActivity();
        }

        UtilsKt.trackEventBasic(requireContext(), "page_view", userDetails, null, null, true, "special_issue_listing");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // These keys match the ones written by newInstance; without arguments the fields stay
            // null or false.
            magazineId = getArguments().getString("arg_magazineId");
            magazineName = getArguments().getString("arg_magazine_name");
            fromEvriVo = getArguments().getBoolean("arg_from_srz");
        }
        offlineStore = new MagazineDatabase(getActivity());

        // The database is opened here only if it is not already open, before any download query
        // runs.
        if (!offlineStore.getDatabase().isOpen()) {
            offlineStore.openDatabase();
        }

        requestManager = Glide.with(this);

        // Marks a fresh creation, so the first details load builds a new adapter.
        viewState = "0";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
        String screenType = getResources().getString(R.string.screen_type);
        recyclerView = view.findViewById(R.id.issues_fragment_recycler_view_list);
        recyclerView.setHasFixedSize(true);

        UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
        evriVoLibId = userPrefs.getStringWithDefault("evrivo_libId", "");

        // Column counts by screen type: "1" uses 2; "2" uses 3 in portrait and 4 in landscape; "3"
        // uses 4 in portrait and 6 in landscape.
        if (screenType.equalsIgnoreCase("1")) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(5, 5, 5, 0);
        } else {
            if (screenType.equalsIgnoreCase("2")) {
                int columnCount = 4;

                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columnCount = 3;
                }

                layoutManager = new GridLayoutManager(getActivity(), columnCount);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setPadding(10, 10, 10, 0);

            } else if (screenType.equalsIgnoreCase("3")) {
                int columnCount = 4;

                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    columnCount = 6;
                }

                layoutManager = new GridLayoutManager(getActivity(), columnCount);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setPadding(15, 10, 15, 0);
            }
        }

        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("OS", "Android");
        mapParams.put("Page", "Magazine Special Issue Page");
        AppUtils.trackPageView(getActivity(), mapParams);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting to "1" means the loader started for a recreated view creates a new adapter for
        // the new RecyclerView.
        viewState = "1";
    }

    @Override
    public void onDetach() {
        // Page duration is tracked before super.onDetach, while requireContext still has a context
        // to return.
        UtilsKt.trackPageDurationBasic(requireContext(), "page_view", userDetails, null, null, true, "special_issue_listing");
        super.onDetach();
        // Drops the adapter and pauses Glide. Clearing the listener means host callbacks sent
        // after detach are skipped.
        if (adapter != null) {
            adapter.clearAll();
            adapter = null;
        }
        if (requestManager != null) {
            requestManager.pauseRequests();
        }
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the event section each time the fragment becomes visible.
        UserPrefs.getInstance(requireContext()).setEventSection(AppConstants.EVENT_SECTION);
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resumes Glide requests that onDetach or a drag may have paused, then starts the details
        // load, whose result arrives in onIssueDetailsLoaded.
        this.requestManager.resumeRequests();
        new IssueDetailsLoader(SpecialIssueListFragment.this, magazineId, "", viewState);
    }

    public void reloadSpecialIssues() {


        // Setting "2" makes the coming result refill the existing adapter instead of replacing it.
        viewState = "2";
        ensureBillingHelper();

        // Load the special issue details again
        new IssueDetailsLoader(SpecialIssueListFragment.this, magazineId, "", viewState);

        issueEntries.clear();
        // The adapter receives the refreshed list only when the reload reaches
        // onIssueDetailsLoaded.
        issueEntries = offlineStore.getDownloadingEditionIds(this.magazineId, "1");

    }

    public void notifyPurchaseUpdate(PurchaseNotifyModel purchaseNotifyModel) {
        // Purchase updates reach the adapter only while the fragment is attached and the adapter
        // exists.
        if (isAdded()) {
            if (adapter != null) {
                adapter.updatePurchases(purchaseNotifyModel);
            }
        }
    }
}
