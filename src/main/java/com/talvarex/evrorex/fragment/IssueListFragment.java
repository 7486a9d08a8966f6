/*
 * Shows one magazine's issues in a grid, loads older issues as the user scrolls to the end, fills
 * in prices, and passes every user action on to the host activity through HostCallback. onCreate
 * reads the arguments and opens the database. onCreateView builds the grid. onViewCreated works
 * out the subscription flags and starts MagIssueDisplayTask. Its onDetailsLoaded callback stores
 * the magazine data, sets the gold status, builds or refills the adapter, wires the adapter and
 * scroll listeners, and asks for prices. Reaching the end of the list runs IssuesLoaderTask, and
 * onIssueResult appends that batch. PriceCalculationCallback then returns the prices for each
 * batch through updatePriceRange. The shared loadMode decides whether a reload keeps the existing
 * adapter.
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
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.billing.BillingLifecycle;
import app.billing.SkuDetailsFetcher;
import app.adapters.IssueListAdapter2;
import app.database.MagazineDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.ItemSpacingDecoration;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.AdCampaignTask;
import com.talvarex.evrorex.task.IssuesLoaderTask;
import com.talvarex.evrorex.task.MagIssueDisplayTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import callback.HostCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IssueListFragment extends Fragment implements MagIssueDisplayTask.IssueDisplayListener, IssuesLoaderTask.IssuesUiCallback {
    private RecyclerView issuesRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private IssueListAdapter2 issuesAdapter;
    ForexPrice forexPrice;
    /**
     * Size of issueList just before the latest batch was appended, used as the start position of
     * that batch's price range.
     */
    int loadedCount;
    private Button scrollTopButton;
    /**
     * Subscription flags. isBuyable and isGoldEligible come from checkSubscriptionStatus and go to
     * the adapter. isGoldUser is set in onDetailsLoaded and picks the download branch for gold
     * users.
     */
    private boolean isGoldUser, isBuyable;
    private MagazineDatabase dbHelper;
    private UserDetails userDetails;
    private Context context;
    /**
     * Edition ids that the database reports as still downloading, so the adapter can show them as
     * loading when the list opens.
     */
    private ArrayList savedIssues;
    /**
     * Guard for paging. It is set when a next-page load starts and cleared in onIssueResult or
     * onError, so only one load runs at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Gold status string taken from the details result and compared in the download routing. It
     * starts at "0", which matches none of the gold branches.
     */
    private String goldStatus = "0";
    private HostCallback listener;// Callback for cross-component communication
    /**
     * loadMode is "1" after construction and after the view is destroyed, "0" once onCreate runs,
     * and "2" after reloadIssues. It is passed to MagIssueDisplayTask, and "2" with an existing
     * adapter makes onDetailsLoaded refill that adapter instead of replacing it.
     */
    private String magazineId, libraryId, guestEvriVo, magazineName, loadMode;
    private GetMagazineData magazine;
    /**
     * All issues loaded so far: the first batch plus each appended page. Its last element's
     * published date is the cursor for the next page.
     */
    private final ArrayList issueList = new ArrayList<>();
    private BillingLifecycle billingManager;
    private boolean isGoldEligible, fromSearchResult;
    private RequestManager glideManager;
    private RecyclerView.OnScrollListener scrollListener;

    public IssueListFragment() {
        savedIssues = new ArrayList();

        isBuyable = false;
        isGoldEligible = false;
        loadMode = "1";
        fromSearchResult = false;
    }

    /**
     * Sets the purchase flags from the stored gold record. It does nothing without a user id.
     * Without active gold access, isBuyable is false. Otherwise the first record's mids string is
     * split on "_" and needs at least five parts. For example, "1_a_b_0_0" has first part "1" and
     * parts 3 and 4 both "0", so isBuyable becomes true. A first part other than "1" with both
     * parts "0" sets isGoldEligible instead.
     */
    private void checkSubscriptionStatus() {
        if (userDetails == null || userDetails.getUuID() == null) return;

        boolean isGold = dbHelper.hasActiveGoldAccess(userDetails.getUuID(), "1");
        if (isGold) {
            ArrayList goldList = dbHelper.getMagGold(userDetails.getUuID(), "1");

            // Subscription details parsing
            if (goldList.isEmpty() || ((GetMagGold) goldList.get(0)).getMids().equalsIgnoreCase("")) {
                isBuyable = false;
            } else {
                String[] subInfo = ((GetMagGold) goldList.get(0)).getMids().split("_");

                if (subInfo[0].equalsIgnoreCase("1")) {
                    if (subInfo[3].equalsIgnoreCase("0") && subInfo[4].equalsIgnoreCase("0")) {
                        isBuyable = true;
                    } else if (subInfo[3].equalsIgnoreCase("1") && subInfo[4].equalsIgnoreCase("0")) {
                        isBuyable = false;
                    } else if (subInfo[3].equalsIgnoreCase("1") && subInfo[4].equalsIgnoreCase("1")) {
                        isBuyable = false;
                    }
                } else {
                    if (subInfo[3].equalsIgnoreCase("0") && subInfo[4].equalsIgnoreCase("0")) {
                        isGoldEligible = true;
                    }
                }
            }
        } else {
            isBuyable = false;
        }
    }

    private void loadMagazineData() {
        // Screen type "1" reports as "android" and any other type as "androidtab".
        final String platform = getResources().getString(R.string.screen_type).equals("1") ? "android" : "androidtab";
        final String[] paramArray = new String[]{
                magazineId, platform, libraryId
        };

        // Launch the task with the parameters
        new AdCampaignTask(context).execute(paramArray);
    }

    private void ensureBillingManager() {
        // The billing helper is taken from the host only when the host is an IssueActivityNew, and
        // only once. With any other host it stays null.
        if ((billingManager == null) && getActivity() instanceof IssueActivityNew) {
            billingManager = ((IssueActivityNew) getActivity()).getBillingHelper();
        }
    }

    /**
     * Requests store prices for one batch of issues. The issue list is copied so later changes to
     * the source list do not affect the callback. Store product details are requested only for
     * identifiers of paid issues. The callback still gets the full copy, so every issue, free ones
     * included, gets a price entry in order. Nothing is requested when no forex price is known.
     */
    private void fetchIssuePrices(final GetPriceFromIdentifier details) {
        ensureBillingManager();
        ArrayList priceList = new ArrayList();

        final ArrayList issueList = new ArrayList<>(details.getIssuesArrayList());

        if ((forexPrice != null) && (forexPrice.getForexPrice() != null)) {
            // The forex price string must parse as a float. The rate is used for issues the store
            // returns no details for.
            final float fRate = Float.parseFloat(forexPrice.getForexPrice());
            final ArrayList issues = new ArrayList();

            Iterator iterator = issueList.iterator();

            while (iterator.hasNext()) {
                final Issues issue = (Issues) iterator.next();

                // Only paid, available identifiers are queried from the store. Free issues
                // ("FREE", "Free" or "free") and the "com.talvarex.notavailable" marker are left out.
                if (!issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free") && !issue.getEditionPrice().contains("free") && !issue.getEditionPriceIdentifier().equals("com.talvarex.notavailable")) {
                    issues.add(issue.getEditionPriceIdentifier());
                }
            }

            // Needs billingManager to be set, which here depends on the host being
            // IssueActivityNew. The empty priceList is filled by the callback.
            new SkuDetailsFetcher().querySkuDetailsInApp(billingManager.getClient(), issues, new PriceCalculationCallback(this, issueList, fRate, priceList, details));
        }
    }


    /**
     * The argument keys written here are the ones onCreate reads back.
     */
    public static IssueListFragment newInstance(String param1, String param2, boolean param3) {
        IssueListFragment fragment = new IssueListFragment();
        Bundle args = new Bundle();
        args.putString("arg_magazineId", param1);
        args.putString("arg_library_id", param2);
        args.putBoolean("from_srz", param3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stamps this magazine's id on the issue before handing it to the host, together with a
     * numeric action code. With no listener attached, the action is dropped.
     */
    private void handleIssueAction(Issues issue, String actionType, String uuid) {
        if (listener != null) {
            issue.setMid(magazineId);
            listener.onIssueTapped(issue, actionType, uuid, false, true);
        }
    }

    @Override
    public void onSubmitParams(HashMap params) {
        // Runs the same path as a download-percentage callback.
        onDownloadPercentagesReady(params);
    }

    //callback from issue thread
    @Override
    public void onDownloadPercentagesReady(final HashMap params) {
        // Null or empty maps are ignored, and so are maps that arrive before the first adapter
        // exists.
        if (params != null && !params.isEmpty() && issuesAdapter != null) {
            // Let adapter handle the update directly
            issuesAdapter.applyDownloadStatus(params);
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Clearing the guard lets the next scroll to the end try the page load again.
        isLoadingMore = false;
        if (listener != null) {
            listener.onLoadFailed(errorMessage);
        }
    }

    //callback from issue display  only when detail map is returned
    @Override
    public void onDetailsLoaded(IssueDetailsHolder result) {
        // The task can finish after the fragment has been detached, when there is no host to use.
        if (!isAdded()) return;
        // The ad campaign request runs on every details callback, including ones whose result is
        // then skipped as empty.
        loadMagazineData();

        // The rest needs metadata and at least one issue, because the first issue's cover becomes
        // the magazine image sent to the host.
        if (result != null && result.getMetaData() != null && result.getIssueList() != null && !result.getIssueList().isEmpty()) {
            // Clearing first means a reload replaces the list instead of adding duplicates to it.
            issueList.clear();
            issueList.addAll(result.getIssueList());
            magazine = result.getMetaData();
            magazineName = result.getMetaData().getMag_Name();
            forexPrice = result.getForexPrice();
            userDetails = result.getUserDetails();
            if (listener != null) {
                new CdnUrls(context);
                String imageUrl = CdnUrls.thumbnailUrl(((Issues) result.getIssueList().get(0)).getEditionImage());
                listener.onMagazineDataLoaded(userDetails, forexPrice, result.getMetaData(), imageUrl, issueList, result.getGoldStatus());
            }

            //this is to check if user has gold or not
            if (result.getGoldStatus().equalsIgnoreCase("1") || result.getGoldStatus().equalsIgnoreCase("2")) {
                // Status "1" or "2" marks a gold user and is kept. Status "3" is kept without
                // gold. Otherwise a geo-based gold user counts as status "1". Any other case
                // leaves both fields as they were.
                isGoldUser = true;
                goldStatus = result.getGoldStatus();
            } else if (result.getGoldStatus().equalsIgnoreCase("3")) {
                goldStatus = "3";
            } else if (result.isGeoBasedGoldUser()) {
                isGoldUser = true;
                goldStatus = "1";
            }

            //this is to disable the animation on the blinking
            try {
                ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } catch (Exception e) {
                // If the animator is not a SimpleItemAnimator, the cast fails and is only logged,
                // and change animations stay on.
                ErrorReporter.logException(e);
            }

            //this is where adapter is assigned
            if (issuesAdapter == null || !loadMode.equals("2")) {
                // A new adapter is built on first load and in every mode except "2". In mode "2"
                // the existing adapter is cleared and refilled, so the RecyclerView keeps the same
                // adapter.
                issuesAdapter = new IssueListAdapter2(getActivity(), glideManager, result, fromSearchResult, isBuyable, isGoldEligible, getParentFragmentManager());
                issuesAdapter.setUserLevel(libraryId);
                issuesRecyclerView.setAdapter(issuesAdapter);
            } else {
                issuesAdapter.clearAll();
                issuesAdapter.addIssues(result);
                issuesAdapter.notifyDataSetChanged();
            }

            //getting the list of issues that are downloading from db so we can show it  loading by default when opening
            savedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");
            //added to adapter of issue list
            issuesAdapter.setDownloadingIds(savedIssues);

            //listener on issuesAdapter for user interaction or user actions of all types  this is to route the users actions  clicks and all this to the main activity
            issuesAdapter.setListener(new IssueListAdapter2.IssueActionListener() {
                @Override
                public void onDownloadRequested(Issues issue, ArrayList singlePurchaseProduct, ArrayList singlePurchasesubscription) {
                    // Sends a download tap to the host with an action code. Checks run in a fixed
                    // order and the first match wins: guest, new user, free issue, then the
                    // library or search case, then the non-gold branch or the gold branch.
                    IssueListFragment fragment = IssueListFragment.this;

                    // Guests always get code "16" before any other check. guestEvriVo is read in
                    // onCreateView.
                    if (fragment.guestEvriVo.equalsIgnoreCase("1")) {
                        fragment.handleIssueAction(issue, "16", fragment.userDetails.getUserID());
                        return;
                    }

                    // A new user is sent to login, and nothing goes to the host.
                    if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                        AppUtils.showLoginForPurchase(getActivity());
                        return;
                    }

                    if (issue != null) {
                        // A free price is found by any of the three spellings of "free" inside the
                        // price text. Such issues get code "5".
                        boolean isFree = issue.getEditionPrice().contains("free") || issue.getEditionPrice().contains("Free") || issue.getEditionPrice().contains("FREE");

                        if (isFree) {
                            // Handle free issue
                            fragment.handleIssueAction(issue, "5", fragment.userDetails.getUserID());
                            return;
                        }

                        // Example: libraryId "1234" (length 4) with goldStatus "3" gives code
                        // "16". The same library with goldStatus "1" falls through to the gold
                        // branch. Status "4" or a search-result launch gives "16" as well.
                        boolean isGoldStatusFree = fragment.goldStatus.equalsIgnoreCase("4") || fragment.fromSearchResult || (fragment.libraryId != null && fragment.libraryId.length() > 2 && !fragment.goldStatus.equalsIgnoreCase("1") && !fragment.goldStatus.equalsIgnoreCase("2"));

                        if (isGoldStatusFree) {
                            fragment.handleIssueAction(issue, "16", fragment.userDetails.getUserID());
                            return;
                        }

                        // Non-gold users get "3" if the edition is among the single-issue
                        // purchases, "4" if it is among the subscription purchases, and "7"
                        // otherwise. Gold users get "1" or "2" to match goldStatus. A gold user
                        // with any other status sends nothing.
                        if (!fragment.isGoldUser) {
                            // Handle non-gold user purchase/subscription
                            if (singlePurchaseProduct.contains(issue.getEditionId())) {
                                fragment.handleIssueAction(issue, "3", fragment.userDetails.getUserID());
                            } else if (singlePurchasesubscription.contains(issue.getEditionId())) {
                                fragment.handleIssueAction(issue, "4", fragment.userDetails.getUserID());
                            } else {
                                fragment.handleIssueAction(issue, "7", fragment.userDetails.getUserID());
                            }
                        } else {

                            // Handle gold user subscription
                            if (fragment.goldStatus.equalsIgnoreCase("1")) {
                                fragment.handleIssueAction(issue, "1", fragment.userDetails.getUserID());
                            } else if (fragment.goldStatus.equalsIgnoreCase("2")) {
                                fragment.handleIssueAction(issue, "2", fragment.userDetails.getUserID());
                            }
                        }
                    }
                }

                @Override
                public void onPriceClicked(boolean isnotSingleIssue, Issues issue, String issueCoverImage) {
                    if (listener != null) {
                        listener.onSinglePurchaseSelected(issueCoverImage, issue, isnotSingleIssue);
                    }
                }

                @Override
                public void onLoginRequired() {
                    if (listener != null) {
                        listener.openLoginScreen();
                    }
                }

                @Override
                public void onOpenIssue(String position) {
                    if (listener != null) {
                        listener.onIssueSelected(magazineName, position, "1", false);
                    }
                }

                @Override
                public void onDescriptionRequested(String imageUrl, String editionName, String publishedDate, String description) {
                    if (listener != null) {
                        // magazine is already set at this point, because this listener is attached
                        // only after onDetailsLoaded stores it.
                        listener.showDescriptionDialog(imageUrl, editionName, publishedDate, description, magazine.getPublisherName(), magazine.getPublisherSlug());
                    }
                }

                @Override
                public void onNewUser() {
                    if (listener != null) {
                        listener.onLoginDismissed();
                    }
                }

            });

            RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // State 0 (idle) resumes image loading and state 1 (dragging) pauses it. State
                    // 2 (settling) leaves loading as it was.
                    if (newState == 0) {
                        glideManager.resumeRequests();
                    }
                    if (newState == 1) {
                        glideManager.pauseRequests();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The child count includes rows that are only partly visible, so it can exceed
                    // the number of fully shown cells.
                    int visibleItemCount = issuesRecyclerView.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                    // The scroll-to-top button shows once the first visible position is 10 or
                    // more.
                    if (firstVisibleItemPosition >= 10) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }

                    // Fires when the last item is on screen. For example, with the first visible
                    // position at 18, 6 children and 24 items in total, 18 + 6 = 24 triggers a
                    // load. isLoadingMore blocks repeat requests until onIssueResult or onError
                    // clears it.
                    if ((firstVisibleItemPosition + visibleItemCount) == totalItemCount && !isLoadingMore && magazine != null && !issueList.isEmpty()) {
                        // If reading the last date fails, it stays empty and the check below skips
                        // the load.
                        String lastIssueDate = "";
                        try {
                            lastIssueDate = ((Issues) issueList.get(issueList.size() - 1)).getEditionPublished();
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }

                        // The end of the list is reached when the last loaded issue's date equals
                        // the magazine's first issue date. No further pages are requested after
                        // that.
                        if (!lastIssueDate.isEmpty() && !magazine.getAnd_first_issue_date().equals(lastIssueDate)) {
                            isLoadingMore = true;

                            if (listener != null) {
                                listener.displayProgress();
                            }

                            // The last published date acts as the paging cursor. The result comes
                            // back through onIssueResult or onError.
                            IssuesLoaderTask loader = new IssuesLoaderTask("GetMagazineIssuesTask");
                            loader.attachFragment(IssueListFragment.this, false);
                            loader.execute(magazineId, lastIssueDate);
                        }
                    }
                }
            };

            // The previous listener is removed so a reload does not stack several listeners, each
            // of which would start its own page load.
            if (scrollListener != null) issuesRecyclerView.removeOnScrollListener(scrollListener);
            scrollListener = recyclerViewOnScrollListener;
            issuesRecyclerView.addOnScrollListener(recyclerViewOnScrollListener);

            GetPriceFromIdentifier details = new GetPriceFromIdentifier();
            // The first batch covers positions 0 up to its size. For example, 24 issues give the
            // range 0 to 24.
            details.setStartPosition(0);
            details.setEndPosition(result.getIssueList().size());
            details.setSpecialIssue(false);
            details.setIssuesArrayList(result.getIssueList());
            fetchIssuePrices(details);

            // The click handler is set again on each load, replacing the previous one.
            scrollTopButton.setOnClickListener(v -> issuesRecyclerView.scrollToPosition(0));
            if (listener != null) {
                listener.hideProgress();
            }
        }
    }

    /**
     * Reloads the downloading ids from the database and passes the status to the adapter. It does
     * the same work as showSortedIssues, with the arguments in a different order.
     */
    public void showFilteredIssues(String magazineId, String status) {
        savedIssues.clear();
        savedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.setDownloadingIds(savedIssues);
            issuesAdapter.notifyEditionChanged(status);
        }
    }

    //callback from new issues fetch thread with the next batch of issues
    @Override
    public void onIssueResult(IssuesLoaderTask.IssueBundle issueBundle) {
        if (!isAdded()) {
            return;
        }

        isLoadingMore = false;
        if (issueBundle != null) {
            // The adapter is assumed to exist, since paging starts only from a loaded list. It is
            // appended before issueList grows, so loadedCount keeps the old size.
            issuesAdapter.addMoreIssues(issueBundle.getIssues(), issueBundle.getPriceGroups(), issueBundle.getGroupedIssues());
            // Example: 24 issues loaded and a batch of 12 gives a price range from 24 to 36. The
            // range is priced from the batch list alone, offset by loadedCount.
            loadedCount = issueList.size();
            issueList.addAll(issueBundle.getIssues());
            isLoadingMore = false;
            GetPriceFromIdentifier priceDetails = new GetPriceFromIdentifier();
            priceDetails.setStartPosition(loadedCount);
            priceDetails.setEndPosition(issueList.size());
            priceDetails.setSpecialIssue(false);
            priceDetails.setIssuesArrayList(issueBundle.getIssues()); // Use result list
            fetchIssuePrices(priceDetails);
        }
        // Progress is hidden even when the batch is null.
        if (listener != null) {
            listener.hideProgress();
        }
    }

    /**
     * Marks the edition as downloaded, then refreshes the ids that are still downloading.
     */
    public void showSearchResults(String editionId, String magazineId) {
        savedIssues.clear();
        this.savedIssues = this.dbHelper.getDownloadingEditionIds(magazineId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.markDownloaded(editionId);
            issuesAdapter.setDownloadingIds(savedIssues);
        }
    }

    public void showSortedIssues(String status, String magazineId) {
        savedIssues.clear();
        savedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.setDownloadingIds(savedIssues);
            issuesAdapter.notifyEditionChanged(status);
        }
    }

    //Issues Price Details
    public void updatePriceRange(GetPriceResult pricedetails) {
        // Prices are applied only while the fragment is attached. The adapter replaces the entries
        // between the result's start and end positions.
        if (isAdded())
            issuesAdapter.replacePrices(pricedetails.getPriceArrayList(), pricedetails.getStartPosition(), pricedetails.getEndPosition());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement HostCallback, otherwise this cast throws
        // ClassCastException.
        if (context instanceof Activity) {
            listener = (HostCallback) getActivity();
        }
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magazineId = getArguments().getString("arg_magazineId");
            libraryId = getArguments().getString("arg_library_id");
            fromSearchResult = getArguments().getBoolean("from_srz");
        }
        // Glide requests are tied to this fragment's lifecycle. The scroll listener pauses and
        // resumes them.
        glideManager = Glide.with(this);
        loadMode = "0";
        dbHelper = new MagazineDatabase(getActivity());
        // The shared database is opened only if it is closed, and the user is read right after.
        if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
        userDetails = dbHelper.getUserDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
        String screenType = getResources().getString(R.string.screen_type);
        issuesRecyclerView = rootView.findViewById(R.id.issues_fragment_recycler_view_list);
        issuesRecyclerView.setHasFixedSize(true);
        scrollTopButton = rootView.findViewById(R.id.btn_to_scroll_top);
        // guestEvriVo defaults to "" when the preference is missing, which counts as not a guest.
        guestEvriVo = UserPrefs.getInstance(context).getStringWithDefault("guest_evrivo", "");
        // Screen type "1" uses 2 columns with spacing 5. Type "2" uses 3 columns in portrait or 4
        // in landscape with spacing 10. Type "3" uses 4 or 6 columns with spacing 15.
        if (screenType.equalsIgnoreCase("1")) {
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(5));
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (screenType.equalsIgnoreCase("2")) {
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(10));
            int orientation = getResources().getConfiguration().orientation;
            gridLayoutManager = new GridLayoutManager(getActivity(), orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (screenType.equalsIgnoreCase("3")) {
            issuesRecyclerView.addItemDecoration(new ItemSpacingDecoration(15));
            int orientation = getResources().getConfiguration().orientation;
            gridLayoutManager = new GridLayoutManager(getActivity(), orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6);
            issuesRecyclerView.setLayoutManager(gridLayoutManager);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "Magazine List Page");
        AppUtils.trackPageView(getActivity(), map);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Returning from the back stack recreates the view with mode "1", so onDetailsLoaded
        // builds a new adapter for the new RecyclerView.
        loadMode = "1";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clean up adapter references
        if (issuesAdapter != null) {
            // Adapter lists are cleared and the reference dropped. onDetailsLoaded builds a new
            // one when the fragment is attached again.
            issuesAdapter.clearAllLists();
            issuesAdapter = null;
        }

        // Clean up Glide
        if (glideManager != null) {
            // Paused here and resumed in onViewCreated.
            glideManager.pauseRequests();
        }

        // Clear listener
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserPrefs.getInstance(context).setEventSection(AppConstants.SECTION_MAGAZINE_ISSUE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        glideManager.resumeRequests();

        // A stored upgrade type of "subscription" runs the subscription check. Any other non-empty
        // type forces isBuyable to false. An empty type also runs the check.
        if (!UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").isEmpty() && UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type") != null) {
            if (UserPrefs.getInstance(getContext()).getStringPref("upgrade_sku_type").equalsIgnoreCase("subscription"))
                checkSubscriptionStatus();
            else
                isBuyable = false;
        } else checkSubscriptionStatus();

        MagIssueDisplayTask magIssueDisplayTask = new MagIssueDisplayTask(this);
        // This must run after the flags above are set, because onDetailsLoaded passes them to the
        // adapter.
        magIssueDisplayTask.executeOnExecutor(new String[]{magazineId, "", loadMode});
    }

    public void forwardIntent(Intent intent, final String issueStage, String editionId) {
        if (issuesAdapter != null) {
            // The editionId is passed with the intent so the adapter can update that issue's
            // download progress.
            issuesAdapter.updateDownloadProgress(intent, editionId);
        }
    }

    public void reloadIssues() {
        // Mode "2" makes onDetailsLoaded refill the current adapter, and the billing helper is
        // fetched in case prices are requested again.
        loadMode = "2";
        ensureBillingManager();
        MagIssueDisplayTask magIssueDisplayTask = new MagIssueDisplayTask(this);
        magIssueDisplayTask.execute(magazineId, "", "", loadMode);
        savedIssues.clear();
        this.savedIssues = dbHelper.getDownloadingEditionIds(magazineId, "1");
    }

    public void onPurchaseNotified(PurchaseNotifyModel model) {
        if (isAdded()) {
            if (issuesAdapter != null) {
                // Passes purchase changes to the adapter only while attached and only once an
                // adapter exists.
                issuesAdapter.updatePurchases(model);
            }
        }

    }

}
