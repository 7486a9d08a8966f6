/*
 * Lists one magazine's issues in a vertical RecyclerView. The newest issue gets a large top card,
 * older issues get smaller purchase or read cards, and some gold states add a banner row first. On
 * first view creation an IssueDetailsLoader is started. onIssueDetailsLoaded copies its result
 * into fragment fields, builds the inner IssueAdapter behind an IssueListAdapter, wires scroll
 * paging and asks the host for prices. The host activity gets every user action through
 * IssueActionListener. It pushes purchases, gold status, prices, new pages and download progress
 * back through the public methods, which mostly update both the fragment's lists and the adapter's
 * separate copies.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.collection.ArrayMap;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvarex.evrorex.IssueActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.adapters.IssueListAdapter;
import com.talvarex.evrorex.listeners.IssueActionListener;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.IssueDetailsLoader;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EndlessScrollListener;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;

/**
 * Loaded data arrives through IssueDetailsLoader.IssueDetailsListener. The loader is created in
 * onCreateView with this fragment as its listener. Until onIssueDetailsLoaded runs, issueAdapter
 * and adapter stay null, and most public update methods check for that before forwarding.
 */
public class IssueMobileFragment extends Fragment implements IssueDetailsLoader.IssueDetailsListener {

    /**
     * Kept across view re-creation. onCreateView inflates it only once and afterwards returns the
     * same view, so the RecyclerView, its adapter and the loaded issues survive a back-stack round
     * trip.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * issueAdapter holds the view-type logic and the per-issue state. adapter is the
     * IssueListAdapter that wraps it and is set on the RecyclerView; the inner adapter asks it to
     * refresh or append items rather than notifying changes itself.
     */
    private IssueAdapter issueAdapter;
    private IssueListAdapter adapter;
    /**
     * Shared by the scroll listener and the adapter's progress methods. They compare an item index
     * with findFirstVisibleItemPosition and findLastVisibleItemPosition so they write only into
     * holders that are on screen.
     */
    private LinearLayoutManager layoutManager;
    private ImageLoader imageLoader;

    /**
     * Display size in pixels, read once in onCreateView. Card heights and paddings are fractions
     * of these values; for example, a back card on a 2000 px tall screen is 2000 * 0.34 = 680 px,
     * or 600 px when isLargeScreen is set.
     */
    private int screenHeight;
    private int screenWidth;
    private boolean isLargeScreen;
    /**
     * View types returned by IssueAdapter.getItemViewType. onCreateViewHolder maps GEO,
     * GOLD_BANNER, TOP and BACK_GOLD to their own layouts, and any other value falls through to
     * the mobile purchase card.
     */
    private final int VIEW_TYPE_TOP = 0;
    private final int VIEW_TYPE_BACK_PURCHASE = 1;
    private final int VIEW_TYPE_BACK_GOLD = 2;
    private final int VIEW_TYPE_GOLD_BANNER = 3;

    private final int VIEW_TYPE_GEO = 4;
    /**
     * Fragment-level row flags. When either is true the adapter reports one extra item and shifts
     * issue indexes down by one, with position 0 showing the gold banner or the geo strip. The
     * adapter has its own showGoldBanner with a different meaning, so changes must say which one
     * they touch.
     */
    private boolean showGoldBanner;
    private boolean isGeoBasedGoldUser;

    /**
     * magazineId and libraryId are restored from saved state. issueId and pageNo come only from
     * the arguments and are cleared after the requested page has been opened, so the page is
     * opened at most once.
     */
    private String magazineId;
    private String issueId = "";
    private String pageNo = "";

    /**
     * A non-empty libraryId puts the cards into library mode. Every issue binds as a readable
     * card, the gold icon and the banner row are suppressed, and download progress shows as plain
     * downloaded text instead of a moving bar.
     */
    private String libraryId = "";

    /**
     * goldMessage and goldType set the gold banner's texts. goldStatus is a string code, "0" by
     * default, and the adapter branches on the values "1", "2" and "3".
     */
    private String goldMessage = "";
    private String goldType = "";
    private String goldStatus = "0";
    private UserDetails userDetails;

    private IssueActionListener listener;

    private boolean isFavourite;

    /**
     * Fragment copies of the loaded data. issues and issuePrices are parallel lists: the price at
     * index i belongs to the issue at index i. Appends and price updates must keep both lists the
     * same length and in the same order.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private ArrayList<String> subscribedIssueIds;
    private ArrayList<SingleIssuePrice> issuePrices;
    private ArrayList<String> singleIssueIds;
    /**
     * Replaced as a whole by setDownloadingIds. The adapter tracks the queued ids separately in
     * its own downloadingIds list.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    private GetMagazineData magazineData;

    /**
     * Stops the scroll listener from requesting another page while one is pending. It is set when
     * a request goes out and cleared at the end of appendIssues, even when the fragment is no
     * longer added.
     */
    private boolean isLoadingMore;

    /**
     * onCreate reads these arguments back. When both issueId and pageNo are non-empty,
     * onIssueDetailsLoaded opens that issue at that page once the list has loaded.
     */
    public static IssueMobileFragment newInstance(String magazineID, String libraryId, String issueId, String pageNo) {
        IssueMobileFragment fragment = new IssueMobileFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineID);
        args.putString("libraryId", libraryId);
        args.putString("issueId", issueId);
        args.putString("pageNo", pageNo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates the subscription, price and single-purchase lists empty. The rest of the fragment
     * only clears, adds to or sets elements of these lists and never replaces them.
     */
    public IssueMobileFragment() {
        subscribedIssueIds = new ArrayList<>();
        issuePrices = new ArrayList<>();
        singleIssueIds = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments. After recreation, issueId and pageNo
        // keep their empty defaults, so the requested page is not opened a second time.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("magazineId");
            libraryId = savedInstanceState.getString("libraryId", "");

        } else if (getArguments() != null) {
            magazineId = getArguments().getString("magazineId");
            libraryId = getArguments().getString("libraryId", "");
            issueId = getArguments().getString("issueId", "");
            pageNo = getArguments().getString("pageNo", "");

        }
        // One ImageLoader serves every cover image in the adapter. It is also passed to the
        // EndlessScrollListener that onIssueDetailsLoaded sets up.
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the magazine and library ids are saved. The loaded issues are not, so a recreated
        // fragment gets them again from a new IssueDetailsLoader.
        super.onSaveInstanceState(outState);
        outState.putString("magazineId", magazineId);
        outState.putString("libraryId", libraryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating, measuring the screen and starting the loader happen only on the first call.
        // Later calls reuse rootView together with its already configured RecyclerView and
        // adapter.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_issue, container, false);

            recyclerView = rootView.findViewById(R.id.issue_list_view);

            layoutManager = new LinearLayoutManager(getActivity());

            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            double ratio = AppUtils.getScreenAspectRatio(getContext(), screenHeight, screenWidth);

            // isLargeScreen is set when AppUtils.getScreenAspectRatio returns more than 1.7. Back
            // cards then take 30% of the screen height instead of 34%.
            if (ratio > 1.7) {
                isLargeScreen = true;

            } else {
                isLargeScreen = false;
            }

            // The loader gets this fragment as its listener and delivers its result to
            // onIssueDetailsLoaded. The constructed object itself is not kept.
            new IssueDetailsLoader(this, magazineId, libraryId);

        } else {

            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // A view can have only one parent, so on later calls the cached rootView is removed from
        // its previous container before it is returned and attached again.
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IssueActionListener, or this cast throws
        // ClassCastException. The listener-based helpers below check for null, so they send
        // nothing once onDetach has cleared the field.
        if (context instanceof Activity) {
            listener = (IssueActionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void notifyIssuesLoaded() {
        if (listener != null) {
            listener.onIssuesLoaded();
        }
    }

    /**
     * Arguments arrive as pageNo, issueId, position but are passed on as issueId, pageNo,
     * position; callers rely on this order.
     */
    private void openIssuePage(String pageNo, String issueId, String issuePosition) {
        if (listener != null) {
            listener.openIssuePage(issueId, pageNo, issuePosition);
        }
    }

    /**
     * Returns the index as a string so it can travel through AsyncTask's String progress values.
     * Matching ignores case and stops at the first hit. For ids A, B, C and searchItem "b" the
     * result is "1"; a null or empty list, or no match, gives "-1".
     */
    private String findIssuePosition(ArrayList<Issues> issues, String searchItem) {

        String foundPosition = "-1";

        if (issues == null || issues.size() <= 0) {

            return foundPosition;
        }

        for (int i = 0; i < issues.size(); i++) {

            if (issues.get(i).getEditionId().equalsIgnoreCase(searchItem)) {
                foundPosition = "" + i;
                break;
            }
        }

        return foundPosition;
    }

    /**
     * position is an index into issues, not an adapter position. Index 0 also passes the
     * magazine's own description, while other indexes pass an empty one. An out-of-range index is
     * caught and logged, and no dialog is shown.
     */
    private void showIssueDescription(int position) {
        if (listener != null) {
            Issues mIssue = null;

            try {
                mIssue = issues.get(position);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mIssue != null) {

                if (position == 0) {

                    listener.showDescriptionDialog(magazineData.getMag_Name(), magazineData.getMag_description(), mIssue.getEditionName(), mIssue.getEditionDescription());

                } else {
                    listener.showDescriptionDialog(magazineData.getMag_Name(), "", mIssue.getEditionName(), mIssue.getEditionDescription());
                }
            }
        }
    }

    private void showLogin() {

        if (listener != null) {

            listener.showLogin();
        }
    }

    /**
     * Passes the current favourite state and the user's uuid to the listener's openBuyFlow. The
     * star shown on the top card changes only when updateFavourite or applyPurchaseData is called.
     */
    private void toggleFavourite(boolean isFavourite, String uuid) {
        if (listener != null) {
            listener.openBuyFlow(isFavourite, uuid);
        }
    }

    /**
     * Preview requests from every card go through onBookmarkRequested, with an empty first
     * argument, the edition id and the issue index as a string.
     */
    private void openPreview(String editionId, String issuePosition) {

        if (listener != null) {
            listener.onBookmarkRequested("", editionId, issuePosition);
        }
    }

    /**
     * Callers choose the identifier "1" to "5" from the gold status or from the ownership list
     * that holds the issue. The last two arguments are always false and true.
     */
    private void readIssue(Issues mIssue, String identifier, String userId) {

        if (listener != null) {
            listener.readIssue(mIssue, identifier, userId, false, true);
        }
    }

    /**
     * Ignored before the fragment is attached. The fragment stores any value as given, while the
     * adapter acts only on "1", "2" and "3".
     */
    public void setGoldStatus(String goldStatus) {

        if (isAdded()) {

            this.goldStatus = goldStatus;

            if (issueAdapter != null) {
                issueAdapter.setGoldStatus(goldStatus);
            }
        }
    }

    /**
     * Entry point for live download progress, acting only on editions whose row has been bound
     * into the adapter's holderMap. The issue's stored percentage is updated first, then "100"
     * marks the row complete and any other value redraws progress. previousPercentage makes a
     * repeated "100" notify onDownloadCompleted only once: "100" after "80" notifies, "100" after
     * "100" does not.
     */
    public void updateDownloadProgress(String editionId, String percentage) {

        if (!isAdded()) {
            return;
        }

        if (issueAdapter != null && issueAdapter.getHolderMap().containsKey(editionId)) {

            String previousPercentage = "-1";

            for (Issues mIssue : issues) {

                if (mIssue.getEditionId().equalsIgnoreCase(editionId)) {

                    // A null or empty percentage leaves both the stored value and
                    // previousPercentage unchanged. If no issue matches, previousPercentage stays
                    // "-1".
                    if (percentage != null && !percentage.isEmpty()) {
                        previousPercentage = mIssue.getDownloadPercentage();
                        mIssue.setDownnloadPercentage(percentage);
                    }
                    break;
                }
            }

            if (percentage.equalsIgnoreCase("100")) {

                issueAdapter.markDownloadComplete(editionId);

            } else {
                issueAdapter.updateDownloadProgress(editionId, percentage);
            }

            // On every non-final value onIssueAction runs again. It shows the new-user alert or,
            // for a readable issue outside geo mode, calls readIssue with the matching identifier.
            if (!percentage.equalsIgnoreCase("100")) {

                issueAdapter.onIssueAction(editionId);

            } else if (percentage.equalsIgnoreCase("100") && !percentage.equalsIgnoreCase(previousPercentage)) {

                listener.onDownloadCompleted();
            }
        }
    }

    /**
     * Redraws progress for a bound edition without touching the fragment's issue list. The adapter
     * method stores the value in its own list.
     */
    public void updateIssueProgress(String editionID, String percentage) {

        if (isAdded()) {

            if (issueAdapter != null && issueAdapter.getHolderMap().containsKey(editionID)) {
                issueAdapter.updateDownloadProgress(editionID, percentage);
            }
        }
    }

    /**
     * Replaces the fragment's queue, then lets the adapter show the waiting state if the edition
     * has a bound holder. The adapter's own queue is replaced only in that case, inside
     * showWaitingToDownload.
     */
    public void setDownloadingIds(String editionID, ArrayList<String> downloadingIds) {

        if (isAdded() && issueAdapter != null) {

            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);

            if (issueAdapter.getHolderMap().containsKey(editionID)) {
                issueAdapter.showWaitingToDownload(editionID, downloadingIds);
            }
        }
    }

    /**
     * Unlike setDownloadingIds, everything here, including the fragment's stored percentage, is
     * skipped when the edition has no bound holder. A null or empty percentage keeps the stored
     * value.
     */
    public void updateDownloadIds(String editionId, String percentage, ArrayList<String> downloadingIds) {

        if (isAdded() && issueAdapter != null && issueAdapter.getHolderMap().containsKey(editionId)) {

            issueAdapter.updateDownloadIds(editionId, percentage, downloadingIds);

            for (int i = 0; i < issues.size(); i++) {

                if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {

                    if (percentage != null && !percentage.isEmpty())
                        issues.get(i).setDownnloadPercentage(percentage);

                    break;
                }
            }
        }
    }

    /**
     * The adapter gets the new queue and redraws the row as complete only when it has a holder for
     * the id. The fragment's copy of the issue is set to "100" in either case.
     */
    public void markDownloadComplete(String completedId, ArrayList<String> downloadIds) {

        if (isAdded() && issueAdapter != null) {

            if (issueAdapter.getHolderMap().containsKey(completedId)) {
                issueAdapter.setDownloadingIds(completedId, downloadIds);
            }

            for (int i = 0; i < issues.size(); i++) {

                if (issues.get(i).getEditionId().equalsIgnoreCase(completedId)) {

                    issues.get(i).setDownnloadPercentage("100");
                    break;
                }
            }
        }
    }

    /**
     * Needs issueAdapter to exist and the first issue's top holder to have been bound, because the
     * adapter fetches that holder from holderMap and writes to it directly.
     */
    public void updateFavourite(boolean isFavourite) {

        if (isAdded()) {
            issueAdapter.updateFavourite(isFavourite);
        }
    }

    /**
     * Replaces the fragment's subscription and single-purchase lists with the model's lists. The
     * adapter adds the model's ids to its own lists instead of replacing them, so the adapter's
     * ownership lists only grow.
     */
    public void applyPurchaseData(PurchaseNotifyModel purchaseNotifyModel) {

        if (isAdded()) {

            subscribedIssueIds.clear();
            subscribedIssueIds.addAll(purchaseNotifyModel.getSubscribedIssueList());

            singleIssueIds.clear();
            singleIssueIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());

            userDetails = purchaseNotifyModel.getUserDetails();
            isFavourite = purchaseNotifyModel.isFavourite();
            goldStatus = purchaseNotifyModel.getGoldStatus();

            if (issueAdapter != null) {

                issueAdapter.applyPurchaseData(purchaseNotifyModel);
            }
        }
    }

    /**
     * Appends one page. The fragment lists and the adapter lists grow by the same page, and prices
     * for the new range are requested from the host. With 20 issues loaded and 10 appended,
     * startPosition is 20 and the request covers 20 to 30.
     */
    public void appendIssues(ArrayList<Issues> issuesArrayList, ArrayList<String> subscribedIssueList, ArrayList<SingleIssuePrice> singleIssuePriceList) {

        if (isAdded()) {

            int startPosition = issues.size();

            issues.addAll(issuesArrayList);
            issuePrices.addAll(singleIssuePriceList);
            subscribedIssueIds.addAll(subscribedIssueList);


            if (issueAdapter != null) {

                issueAdapter.appendIssues(issuesArrayList, subscribedIssueList, singleIssuePriceList);
            }

            GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
            getPriceFromIdentifier.setStartPosition(startPosition);
            getPriceFromIdentifier.setEndPosition(issues.size());
            getPriceFromIdentifier.setSpecialIssue(false);
            getPriceFromIdentifier.setIssuesArrayList(issuesArrayList);

            if (listener != null) {
                listener.onPriceSelected(getPriceFromIdentifier);
            }
        }

        // Reset outside the isAdded check so the scroll listener can request the next page
        // whatever state the fragment is in.
        isLoadingMore = false;
    }

    public void setUserDetails(UserDetails userDetails) {

        if (isAdded()) {

            this.userDetails = userDetails;

            if (issueAdapter != null) {

                issueAdapter.setUserDetails(userDetails);
            }
        }
    }


    /**
     * Overwrites the prices in [startPosition, endPosition) with singleIssuePrices in order. Start
     * 10 and end 13 write elements 0, 1 and 2 to indexes 10, 11 and 12. The list must already
     * reach endPosition and the input must hold at least endPosition - startPosition entries, or
     * the call throws. The block holds the fragment's monitor, so concurrent callers apply their
     * ranges one at a time.
     */
    public void updatePrices(ArrayList<SingleIssuePrice> singleIssuePrices, int startPosition, int endPosition) {

        synchronized (this) {

            if (isAdded()) {

                if (issuePrices != null && issuePrices.size() > 0) {

                    int counter = 0;

                    for (int i = startPosition; i < endPosition; i++) {
                        issuePrices.set(i, singleIssuePrices.get(counter));
                        counter++;
                    }
                }


                if (issueAdapter != null) {
                    issueAdapter.updatePrices(singleIssuePrices, startPosition, endPosition);
                }
            }
        }
    }

    /**
     * Goes to IssueActivity directly instead of through the listener, so this cast needs the host
     * to be an IssueActivity. option is 1 to 4, coming from the top card's read options.
     */
    private void openReader(String imageUrl, String editionId, int option) {

        IssueActivity activity = (IssueActivity) getActivity();
        if (activity != null) {
            activity.openReader(imageUrl, editionId, option);
        }
    }

    private void openSubscription(String cdnVersion, String magGold, String editionId) {
        if (listener != null) {
            listener.openSubscription(cdnVersion, magGold);
        }
    }

    private void buyIssue(String price, Issues mIssue, boolean isPaymentThroughGoogle) {
        if (listener != null) {
            listener.buyIssue(price, mIssue, isPaymentThroughGoogle);
        }
    }

    /**
     * Reads magazineData and the first issue, so it works only after onIssueDetailsLoaded has
     * filled them.
     */
    public void showSubscription() {

        if (isAdded()) {

            openSubscription(magazineData.getMag_cdn_ver(), magazineData.getMag_gold(), issues.get(0).getEditionId());
        }
    }

    /**
     * Builds rows from its own copies of the loaded issues, prices and ownership lists, taken from
     * the IssueDetailsHolder at construction and updated through the methods the fragment forwards
     * to. It also reads fragment fields directly: the row flags, screen size, imageLoader,
     * layoutManager and the wrapping adapter.
     */
    class IssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private GetMagazineData metaData;

        /**
         * Maps an edition id to the last holder bound for it. It is filled in onBindViewHolder for
         * top and back-gold rows only and is never cleared in this class, so callers check
         * membership and the visible range before casting and writing.
         */
        private ArrayMap<String, RecyclerView.ViewHolder> holderMap;

        private ArrayList<Issues> issues;
        /**
         * ownedIds is the union of free, single-purchased and subscribed ids and decides between a
         * back-gold card and a purchase card. The separate lists decide which read identifier is
         * sent.
         */
        private ArrayList<String> ownedIds;
        private ArrayList<String> subscribedIds;
        private ArrayList<String> singleIds;
        /**
         * An issue counts as free when its price at the same index is an empty string.
         */
        private ArrayList<String> freeIssueIds;
        private ArrayList<SingleIssuePrice> issuePrices;

        private ArrayList<String> downloadingIds;

        private UserDetails userDetails;

        private boolean isFavourite;

        private String libraryId;
        private String goldMessage;
        private String goldType;
        private String goldStatus = "0";

        /**
         * Adapter-level gold flag. When true, every issue binds as a back-gold card, and reads use
         * goldStatus "1" or "2" as the identifier. It is separate from the fragment's field of the
         * same name, which only adds the banner row.
         */
        private boolean showGoldBanner;
        // Set when the top card layout has to be recomputed on the next bind
        private boolean showGeoBanner;

        /**
         * Applies the same range overwrite as the fragment method to the adapter's own price list,
         * then refreshes the wrapping adapter. When the list is empty nothing is written or
         * refreshed.
         */
        public void updatePrices(ArrayList<SingleIssuePrice> singleIssuePrices, int startPosition, int endPosition) {

            if (issuePrices != null && issuePrices.size() > 0) {

                int counter = 0;

                for (int i = startPosition; i < endPosition; i++) {
                    issuePrices.set(i, singleIssuePrices.get(counter));
                    counter++;
                }

                if (adapter != null) {

                    adapter.refreshItems();
                }
            }
        }

        /**
         * For "1" or "2", the adapter turns on gold reading and the fragment drops its banner and
         * geo rows. "3" records gold-lite status and drops the rows as well. Any other value
         * changes no state but still flags a top-card recompute and refreshes, provided the
         * wrapper exists.
         */
        public void setGoldStatus(String goldStatus) {

            if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2")) {
                this.goldStatus = goldStatus;
                showGoldBanner = true;
                IssueMobileFragment.this.showGoldBanner = false;
                IssueMobileFragment.this.isGeoBasedGoldUser = false;

            } else if (goldStatus.equalsIgnoreCase("3")) {

                this.goldStatus = "3";
                IssueMobileFragment.this.showGoldBanner = false;
                IssueMobileFragment.this.isGeoBasedGoldUser = false;
            }

            if (adapter != null) {

                showGeoBanner = true;

                adapter.refreshItems();
            }
        }

        /**
         * Copies the holder's lists and derives ownership from them. Gold status "1" or "2" takes
         * precedence, then "3", then the geo-based flag, which sets the gold flag with status "1".
         */
        IssueAdapter(IssueDetailsHolder detailsHolder) {

            metaData = detailsHolder.getMetaData();
            ownedIds = new ArrayList<>();
            subscribedIds = new ArrayList<>();
            singleIds = new ArrayList<>();
            freeIssueIds = new ArrayList<>();
            issues = new ArrayList<>();
            issuePrices = new ArrayList<>();
            holderMap = new ArrayMap<>();
            downloadingIds = new ArrayList<>();


            issues.addAll(detailsHolder.getIssueList());
            subscribedIds.addAll(detailsHolder.getSubscribedIssueListArray());
            singleIds.addAll(detailsHolder.getSingleIssuePurchasedList());
            issuePrices.addAll(detailsHolder.getIssuePriceList());

            isFavourite = detailsHolder.isFavourite();
            downloadingIds = detailsHolder.getDownloadingArrayList();


            // Prices are matched to issues by index, so the price list must not be longer than the
            // issue list. For example, prices "", "1.99", "" mark issues 0 and 2 as free and owned
            // before the purchased and subscribed ids are added.
            for (int i = 0; i < issuePrices.size(); i++) {

                if (issuePrices.get(i).getPrice().isEmpty()) {
                    ownedIds.add(issues.get(i).getEditionId());
                    freeIssueIds.add(issues.get(i).getEditionId());
                }
            }

            ownedIds.addAll(detailsHolder.getSingleIssuePurchasedList());
            ownedIds.addAll(detailsHolder.getSubscribedIssueListArray());

            userDetails = detailsHolder.getUserDetails();

            if (detailsHolder.getGoldStatus().equalsIgnoreCase("1") || detailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
                showGoldBanner = true;
                goldStatus = detailsHolder.getGoldStatus();

            } else if (detailsHolder.getGoldStatus().equalsIgnoreCase("3")) {

                goldStatus = "3";

            } else if (detailsHolder.isGeoBasedGoldUser()) {

                showGoldBanner = true;
                goldStatus = "1";
            }

            libraryId = detailsHolder.getLibraryId();
            goldMessage = detailsHolder.getGoldMessage();
            goldType = detailsHolder.getGoldType();
        }

        /**
         * Recomputes the top card layout after a gold or purchase change; it runs once per
         * showGeoBanner flag. Height is a fraction of screenHeight and the weight sum is set with
         * it. On a 2000 px screen, an unowned issue with a subscription available and no notes
         * gets 2000 * 0.8 = 1600 px and weight sum 115. The gold-lite and readable branches hide
         * every section first because this holder already shows an earlier layout.
         */
        private void applyTopCardLayout(TopIssueHolder topIssueHolder) {

            // The purchase branch applies only when the first issue is unowned, the adapter gold
            // flag is off and no library is set. The else branch lays the card out for reading.
            if (!ownedIds.contains(issues.get(0).getEditionId()) && !showGoldBanner && libraryId.isEmpty()) {

                if (goldStatus.equalsIgnoreCase("3") && metaData.getMag_gold().equalsIgnoreCase("1")) {

                    topIssueHolder.previewLayout.setVisibility(View.GONE);
                    topIssueHolder.readLayout.setVisibility(View.GONE);
                    topIssueHolder.downloadPercentageLayout.setVisibility(View.GONE);
                    topIssueHolder.goldLiteLayout.setVisibility(View.GONE);
                    topIssueHolder.offerLayout.setVisibility(View.GONE);
                    topIssueHolder.subscribeLayout.setVisibility(View.GONE);

                    topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                    topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.73));

                    topIssueHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.mainLayout.setWeightSum(103);


                } else if (metaData.getMag_Notes() != null && !metaData.getMag_Notes().isEmpty() && !metaData.getMag_Notes().equalsIgnoreCase("null")) {

                    // Notes are present, so the offer section shows them. The card is 78% of the
                    // screen height without a subscription option and 85% with one.
                    if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {

                        topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                        topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.78));
                        topIssueHolder.mainLayout.setWeightSum(111);

                        topIssueHolder.previewLayout.setVisibility(View.VISIBLE);
                        topIssueHolder.subscribeLayout.setVisibility(View.GONE);
                        topIssueHolder.offerLayout.setVisibility(View.VISIBLE);

                        topIssueHolder.offerText.setText(metaData.getMag_Notes());

                    } else {

                        topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.85)));
                        topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.85));
                        topIssueHolder.mainLayout.setWeightSum(123);

                        topIssueHolder.previewLayout.setVisibility(View.VISIBLE);
                        topIssueHolder.subscribeLayout.setVisibility(View.VISIBLE);
                        topIssueHolder.offerLayout.setVisibility(View.VISIBLE);
                        topIssueHolder.offerText.setText(metaData.getMag_Notes());
                    }

                } else if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {

                    topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                    topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.73));

                    topIssueHolder.previewLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.subscribeLayout.setVisibility(View.GONE);
                    topIssueHolder.mainLayout.setWeightSum(103);

                } else {

                    topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.8)));
                    topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.8));

                    topIssueHolder.previewLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.subscribeLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.mainLayout.setWeightSum(115);
                }

            } else {

                topIssueHolder.previewLayout.setVisibility(View.GONE);
                topIssueHolder.readLayout.setVisibility(View.GONE);
                topIssueHolder.downloadPercentageLayout.setVisibility(View.GONE);
                topIssueHolder.goldLiteLayout.setVisibility(View.GONE);
                topIssueHolder.offerLayout.setVisibility(View.GONE);
                topIssueHolder.subscribeLayout.setVisibility(View.GONE);

                // Subscribed issues, and issues that are neither free nor single-purchased
                // (reachable here only through gold or library access), get the plain read layout
                // at 78%. Free or single-purchased issues that are not subscribed also show the
                // offer text, plus the subscribe section when a subscription is available.
                if ((!freeIssueIds.contains(issues.get(0).getEditionId()) && !singleIds.contains(issues.get(0).getEditionId())) || subscribedIds.contains(issues.get(0).getEditionId())) {

                    topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                    topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.78));

                    topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.downloadPercentageLayout.setVisibility(View.VISIBLE);

                    // Hides the read/download control for library and geo-based users.
                    if (!libraryId.isEmpty() || isGeoBasedGoldUser) {

                        topIssueHolder.readDownloadLayout.setVisibility(View.GONE);

                    }
                    topIssueHolder.mainLayout.setWeightSum(108);


                } else {

                    topIssueHolder.offerLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.offerText.setText(metaData.getMag_Notes());

                    if (metaData.getMag_Notes() != null && !metaData.getMag_Notes().isEmpty() && !metaData.getMag_Notes().equalsIgnoreCase("null")) {

                        if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {

                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentageLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.subscribeLayout.setVisibility(View.VISIBLE);

                            topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.95)));
                            topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.95));

                            topIssueHolder.mainLayout.setWeightSum(128);

                        } else {

                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentageLayout.setVisibility(View.VISIBLE);

                            topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.88)));
                            topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.88));

                            topIssueHolder.mainLayout.setWeightSum(116);
                        }
                    } else {

                        if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {

                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentageLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.subscribeLayout.setVisibility(View.VISIBLE);

                            topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.9)));
                            topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.9));
                            topIssueHolder.mainLayout.setWeightSum(120);

                        } else {

                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentageLayout.setVisibility(View.VISIBLE);

                            topIssueHolder.cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.83)));
                            topIssueHolder.cardView.setMinimumHeight((int) (screenHeight * 0.83));
                            topIssueHolder.mainLayout.setWeightSum(108);
                        }
                    }
                }
            }
        }

        /**
         * Maps adapter positions to view types. With the geo flag, position 0 is the geo strip, 1
         * is the top card and every later row is back-gold. With the fragment banner flag, 0 is
         * the banner, 1 is the top card and later rows check issues[position - 1]. Otherwise 0 is
         * the top card and later rows check issues[position]. A later row is back-gold when its
         * issue is owned, the adapter gold flag is on or a library is set; otherwise it is a
         * purchase card.
         */
        @Override
        public int getItemViewType(int position) {

            if (isGeoBasedGoldUser) {

                if (position == 0) {
                    return VIEW_TYPE_GEO;
                } else if (position == 1) {
                    return VIEW_TYPE_TOP;
                } else {
                    return VIEW_TYPE_BACK_GOLD;
                }

            } else if (IssueMobileFragment.this.showGoldBanner) {

                Issues mIssue = null;

                if (position != 0) {
                    mIssue = issues.get(position - 1);
                }

                if (position == 0) {
                    return VIEW_TYPE_GOLD_BANNER;
                } else if (position == 1) {
                    return VIEW_TYPE_TOP;

                } else if (ownedIds.contains(mIssue.getEditionId()) || showGoldBanner || !libraryId.isEmpty()) {
                    return VIEW_TYPE_BACK_GOLD;

                } else {
                    return VIEW_TYPE_BACK_PURCHASE;
                }
            }

            Issues mIssue = issues.get(position);

            if (position == 0) {

                return VIEW_TYPE_TOP;

            } else if (ownedIds.contains(mIssue.getEditionId()) || showGoldBanner || !libraryId.isEmpty()) {
                return VIEW_TYPE_BACK_GOLD;

            } else {
                return VIEW_TYPE_BACK_PURCHASE;
            }

        }

        /**
         * Back-gold rows use the tablet back-purchase layout with a TabBackHolder. The default
         * branch builds the mobile purchase card.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_GEO) {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.geo_based_location_strip_mobile, parent, false);

                return new GeoBannerHolder(itemView);

            } else if (viewType == VIEW_TYPE_GOLD_BANNER) {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.issue_gold_banner, parent, false);

                return new GoldBannerHolder(itemView);

            } else if (viewType == VIEW_TYPE_TOP) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.issue_mobile_top_item, parent, false);

                return new TopIssueHolder(itemView);

            } else if (viewType == VIEW_TYPE_BACK_GOLD) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.issue_tab_back_purchase_item, parent, false);

                return new TabBackHolder(itemView);

            } else {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.issue_mobile_back_item, parent, false);

                return new MobileBackHolder(itemView);
            }
        }

        /**
         * Binding reads the view type again. For back rows it subtracts one from the position when
         * a banner or geo row is present, so position 3 with a banner binds issues[2]. Back rows
         * attach new click listeners on every bind, capturing the issue and the shifted index.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_BACK_PURCHASE) {

                if (IssueMobileFragment.this.showGoldBanner || isGeoBasedGoldUser) {
                    position--;
                }

                final MobileBackHolder mobileBackHolder = (MobileBackHolder) holder;
                final Issues mIssue = issues.get(position);

                mobileBackHolder.issueTitle.setText(mIssue.getEditionName());
                mobileBackHolder.issueDescription.setText(mIssue.getEditionDescription());
                mobileBackHolder.previewPriceButton.setText(issuePrices.get(position).getPrice());

                imageLoader.loadImage(mIssue.getHighRes(), mobileBackHolder.coverImage);

                // Gold-lite status "3" swaps the preview section for the gold-lite section; this
                // swap is made only for that status.
                if (goldStatus.equalsIgnoreCase("3")) {

                    mobileBackHolder.previewLayout.setVisibility(View.GONE);
                    mobileBackHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                }

                // The shifted index is captured for the click handlers because position is reused
                // by the framework once binding returns.
                final int clickPosition = position;

                mobileBackHolder.issueDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showIssueDescription(clickPosition);
                    }
                });


                mobileBackHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openPreview(mIssue.getEditionId(), clickPosition + "");
                    }
                });

                mobileBackHolder.goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openPreview(mIssue.getEditionId(), clickPosition + "");
                    }
                });

                mobileBackHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openPreview(mIssue.getEditionId(), clickPosition + "");
                    }
                });

                // A price identifier of "-1" hides the price button. Its click handler is still
                // attached below.
                if (mIssue.getEditionPriceIdentifier().equals("-1")) {
                    mobileBackHolder.previewPriceButton.setVisibility(View.GONE);

                } else {
                    mobileBackHolder.previewPriceButton.setVisibility(View.VISIBLE);
                }

                mobileBackHolder.previewPriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Buying is gated twice. A new user (isNewUser pref "1", default "0") gets
                        // an alert, and a null user, empty id or id "0" gets the login screen.
                        // Only then are the price and payment route at clickPosition passed to
                        // buyIssue.
                        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {

                            AppUtils.showNewUserAlert(getActivity());

                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();
                            } else {

                                buyIssue(issuePrices.get(clickPosition).getPrice(), mIssue, issuePrices.get(clickPosition).isPaymentThroughGoogle());
                            }
                        }
                    }
                });

            } else if (getItemViewType(position) == VIEW_TYPE_BACK_GOLD) {

                // Same banner shift as for purchase rows, so the back-gold row reads the issue
                // that getItemViewType checked.
                if (IssueMobileFragment.this.showGoldBanner || isGeoBasedGoldUser) {
                    position--;
                }

                final TabBackHolder tabBackHolder = (TabBackHolder) holder;
                final Issues mIssue = issues.get(position);

                tabBackHolder.issueTitle.setText(mIssue.getEditionName());
                tabBackHolder.issueDescription.setText(mIssue.getEditionDescription());
                tabBackHolder.issueDescription.setMaxLines(5);

                // Download state is rebuilt from stored data on every bind. Queued ids show the
                // stop icon and the waiting text. "100" shows the complete icon, another non-zero
                // value such as "45" shows 45 with the downloaded string and progress 45, and "0"
                // or empty shows the not-downloaded text. A percentage that fails to parse shows
                // as 0.
                if (downloadingIds.contains(mIssue.getEditionId())) {

                    tabBackHolder.downloadCompleteImage.setVisibility(View.GONE);
                    tabBackHolder.downloadImage.setVisibility(View.VISIBLE);
                    tabBackHolder.downloadImage.setImageResource(R.drawable.downloadstop);

                    int percentage = 0;

                    try {

                        percentage = Integer.parseInt(mIssue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    tabBackHolder.readProgressBar.setProgress(percentage);
                    tabBackHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));

                } else if (!mIssue.getDownloadPercentage().equalsIgnoreCase("0") && !mIssue.getDownloadPercentage().isEmpty()) {

                    if (mIssue.getDownloadPercentage().equalsIgnoreCase("100")) {

                        tabBackHolder.downloadImage.setVisibility(View.GONE);
                        tabBackHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                        tabBackHolder.readProgressBar.setVisibility(View.GONE);
                        tabBackHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));

                    } else {

                        int percentage = 0;

                        try {

                            percentage = Integer.parseInt(mIssue.getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tabBackHolder.downloadCompleteImage.setVisibility(View.GONE);
                        tabBackHolder.downloadImage.setVisibility(View.VISIBLE);
                        tabBackHolder.readProgressBar.setVisibility(View.VISIBLE);
                        tabBackHolder.downloadImage.setImageResource(R.drawable.download);
                        tabBackHolder.downloadPercentageText.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                        tabBackHolder.readProgressBar.setProgress(percentage);
                    }

                } else {

                    tabBackHolder.downloadCompleteImage.setVisibility(View.GONE);
                    tabBackHolder.downloadImage.setVisibility(View.VISIBLE);
                    tabBackHolder.readProgressBar.setVisibility(View.VISIBLE);
                    tabBackHolder.downloadImage.setImageResource(R.drawable.download);
                    tabBackHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                    tabBackHolder.readProgressBar.setProgress(0);
                }

                imageLoader.loadImage(mIssue.getHighRes(), tabBackHolder.coverImage);

                // Tapping the progress area reads the issue. With the adapter gold flag on,
                // goldStatus "1" or "2" is the identifier. Otherwise the first list holding the
                // issue decides: subscribed "3", single "4", free "5". An issue in none of those
                // lists, or any other gold status, sends nothing.
                tabBackHolder.readProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {

                            AppUtils.showNewUserAlert(getActivity());

                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();
                            } else {

                                if (showGoldBanner) {

                                    if (goldStatus.equalsIgnoreCase("1")) {

                                        readIssue(mIssue, "1", userDetails.getUserID());

                                    } else if (goldStatus.equalsIgnoreCase("2")) {

                                        readIssue(mIssue, "2", userDetails.getUserID());
                                    }


                                } else {

                                    if (subscribedIds.contains(mIssue.getEditionId())) {

                                        readIssue(mIssue, "3", userDetails.getUserID());

                                    } else if (singleIds.contains(mIssue.getEditionId())) {

                                        readIssue(mIssue, "4", userDetails.getUserID());

                                    } else if (freeIssueIds.contains(mIssue.getEditionId())) {

                                        readIssue(mIssue, "5", userDetails.getUserID());
                                    }
                                }
                            }
                        }
                    }
                });

                // Captured after the banner shift, so the description dialog and previews get an
                // index into issues.
                final int clickPosition = position;

                tabBackHolder.issueDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showIssueDescription(clickPosition);
                    }
                });

                // The read button and the cover both open a preview for this issue, after the same
                // new-user and login checks as the progress area.
                tabBackHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {

                            AppUtils.showNewUserAlert(getActivity());

                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();
                            } else {

                                openPreview(mIssue.getEditionId(), clickPosition + "");
                            }
                        }
                    }
                });

                tabBackHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {

                            AppUtils.showNewUserAlert(getActivity());

                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();
                            } else {

                                openPreview(mIssue.getEditionId(), clickPosition + "");
                            }
                        }
                    }
                });

                // Recorded after binding so the progress methods can find this row by edition id;
                // purchase rows are never recorded.
                holderMap.put(mIssue.getEditionId(), tabBackHolder);

            } else if (getItemViewType(position) == VIEW_TYPE_TOP) {

                final TopIssueHolder topIssueHolder = (TopIssueHolder) holder;
                // The top card always shows the first issue, whatever adapter position it
                // occupies.
                final Issues mIssue = issues.get(0);

                topIssueHolder.dateText.setText(mIssue.getEditionName());
                topIssueHolder.magazineName.setText(metaData.getMag_Name());
                topIssueHolder.priceButton.setText(issuePrices.get(0).getPrice());

                imageLoader.loadImage(mIssue.getHighRes(), topIssueHolder.coverImage);

                // showGeoBanner is consumed here, so the layout is recomputed only on the first
                // top bind after a state change. The holder constructor has already applied the
                // initial layout.
                if (showGeoBanner) {
                    showGeoBanner = false;
                    applyTopCardLayout(topIssueHolder);
                }

                // Download status is drawn only when the first issue is readable, with the same
                // rules as back-gold rows. Otherwise the purchase layout stays as it is.
                if (ownedIds.contains(mIssue.getEditionId()) || showGoldBanner || !libraryId.isEmpty()) {

                    if (downloadingIds.contains(mIssue.getEditionId())) {

                        topIssueHolder.downloadCompleteImage.setVisibility(View.GONE);
                        topIssueHolder.downloadImage.setVisibility(View.VISIBLE);
                        topIssueHolder.downloadImage.setImageResource(R.drawable.downloadstop);

                        int percentage = 0;

                        try {

                            percentage = Integer.parseInt(mIssue.getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        topIssueHolder.downloadProgress.setProgress(percentage);
                        topIssueHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));

                    } else if (!mIssue.getDownloadPercentage().equalsIgnoreCase("0") && !mIssue.getDownloadPercentage().isEmpty()) {

                        if (mIssue.getDownloadPercentage().equalsIgnoreCase("100")) {

                            topIssueHolder.downloadImage.setVisibility(View.GONE);
                            topIssueHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadProgress.setVisibility(View.GONE);
                            topIssueHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));

                        } else {

                            int percentage = 0;

                            try {

                                percentage = Integer.parseInt(mIssue.getDownloadPercentage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            topIssueHolder.downloadCompleteImage.setVisibility(View.GONE);
                            topIssueHolder.downloadImage.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadProgress.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadImage.setImageResource(R.drawable.download);
                            topIssueHolder.downloadPercentageText.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                            topIssueHolder.downloadProgress.setProgress(percentage);
                        }

                    } else {

                        topIssueHolder.downloadCompleteImage.setVisibility(View.GONE);
                        topIssueHolder.downloadImage.setVisibility(View.VISIBLE);
                        topIssueHolder.downloadProgress.setVisibility(View.VISIBLE);
                        topIssueHolder.downloadImage.setImageResource(R.drawable.download);
                        topIssueHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                        topIssueHolder.downloadProgress.setProgress(0);
                    }
                }

                // The top holder is recorded whatever its layout, so updateFavourite and the
                // progress methods can reach it through the first issue's id.
                holderMap.put(mIssue.getEditionId(), topIssueHolder);
            }
        }

        /**
         * Outside library mode, updates for ids that are not queued, and values of "0" or empty,
         * are dropped. Otherwise the percentage is stored on the matching issue; if no issue
         * matches, mPosition ends at issues.size(). Index 0 writes to the top holder and other
         * indexes to a back holder. Outside library mode the text shows a bold italic downloading
         * percent and the bar moves; in library mode only the text changes, so "60" gives 60 with
         * the downloaded string.
         */
        public void updateDownloadProgress(String editionID, String percentage) {

            if (holderMap.containsKey(editionID)) {

                if (!downloadingIds.contains(editionID) || percentage.isEmpty() || percentage.equals("0")) {

                    if (libraryId.isEmpty()) {
                        return;
                    }
                }

                int mPosition = 0;

                while (mPosition < issues.size()) {

                    if (issues.get(mPosition).getEditionId().equalsIgnoreCase(editionID)) {

                        issues.get(mPosition).setDownnloadPercentage(percentage);
                        break;

                    } else {
                        mPosition++;
                    }
                }

                // mPosition is an index into issues, while the layout manager reports adapter
                // positions.
                if (mPosition < layoutManager.findFirstVisibleItemPosition() || mPosition > layoutManager.findLastVisibleItemPosition()) { //If Item Is not being Shown On Screen
                    return;
                }

                if (mPosition == 0) {

                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderMap.get(editionID);

                    if (percentage.equalsIgnoreCase("0") || percentage.isEmpty()) {

                        if (libraryId.isEmpty()) {

                            topIssueHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            topIssueHolder.downloadProgress.setProgress(0);

                        } else {
                            topIssueHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                        }

                    } else if (percentage.equalsIgnoreCase("100")) {

                        if (libraryId.isEmpty()) {

                            topIssueHolder.downloadImage.setVisibility(View.GONE);
                            topIssueHolder.downloadProgress.setVisibility(View.GONE);
                            topIssueHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));

                        } else {
                            topIssueHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));
                        }

                    } else {

                        // A value that does not parse, such as "abc", shows as 0 instead of
                        // failing.
                        int mPercentage = 0;

                        try {

                            mPercentage = Integer.parseInt(percentage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (libraryId.isEmpty()) {

                            topIssueHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>" + mPercentage + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            topIssueHolder.downloadProgress.setProgress(mPercentage);

                        } else {
                            topIssueHolder.downloadPercentageText.setText(mPercentage + "% " + getResources().getString(R.string.downloaded));
                        }

                    }

                } else {

                    TabBackHolder tabBackHolder = (TabBackHolder) holderMap.get(editionID);

                    if (percentage.equalsIgnoreCase("0") || percentage.isEmpty()) {

                        if (libraryId.isEmpty()) {

                            tabBackHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            tabBackHolder.readProgressBar.setProgress(0);

                        } else {

                            tabBackHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                        }

                    } else if (percentage.equalsIgnoreCase("100")) {

                        if (libraryId.isEmpty()) {

                            tabBackHolder.downloadImage.setVisibility(View.GONE);
                            tabBackHolder.readProgressBar.setVisibility(View.GONE);
                            tabBackHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                            tabBackHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));
                            tabBackHolder.readProgressBar.setProgress(100);

                        } else {

                            tabBackHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));
                        }

                    } else {

                        int mPercentage = 0;

                        try {

                            mPercentage = Integer.parseInt(percentage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (libraryId.isEmpty()) {

                            tabBackHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>" + mPercentage + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            tabBackHolder.readProgressBar.setProgress(mPercentage);

                        } else {

                            tabBackHolder.downloadPercentageText.setText(mPercentage + "% " + getResources().getString(R.string.downloaded));
                        }
                    }
                }
            }
        }

        /**
         * Replaces the adapter's queue, then shows the stop icon and the waiting text on the bound
         * row. The top holder is used when the id belongs to the first issue.
         */
        public void showWaitingToDownload(String editionId, ArrayList<String> downloadingIds) {

            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);

            if (holderMap.containsKey(editionId)) {

                if (issues.get(0).getEditionId().equalsIgnoreCase(editionId)) {

                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderMap.get(editionId);
                    topIssueHolder.downloadImage.setImageResource(R.drawable.downloadstop);
                    topIssueHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));

                } else {

                    TabBackHolder tabBackHolder = (TabBackHolder) holderMap.get(editionId);
                    tabBackHolder.downloadImage.setImageResource(R.drawable.downloadstop);
                    tabBackHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                }
            }
        }

        /**
         * Replaces the queue and resets the row's icon to the download image. A null, empty or "0"
         * percentage keeps the stored value. The top row falls back to the stored value when the
         * input is empty, and zero shows the not-downloaded text.
         */
        public void updateDownloadIds(String editionId, String percentage, ArrayList<String> downloadingIds) {

            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);

            if (!holderMap.containsKey(editionId)) {
                return;
            }

            int mPosition = 0;

            while (mPosition < issues.size()) {

                if (issues.get(mPosition).getEditionId().equalsIgnoreCase(editionId)) {

                    if (percentage != null && !percentage.isEmpty() && !percentage.equals("0")) {
                        issues.get(mPosition).setDownnloadPercentage(percentage);
                    }

                    break;

                } else {
                    mPosition++;
                }
            }

            if (mPosition < layoutManager.findFirstVisibleItemPosition() || mPosition > layoutManager.findLastVisibleItemPosition()) { //If Item Is not being Shown On Screen
                return;
            }

            if (mPosition == 0) {

                // For example, a null percentage with a stored "30" gives percent 30 and the text
                // 30 with the downloaded string.
                String downloadPercentage = percentage;

                if (downloadPercentage == null || downloadPercentage.isEmpty()) {

                    downloadPercentage = issues.get(mPosition).getDownloadPercentage();
                }

                int percent = 0;

                try {
                    percent = Integer.parseInt(downloadPercentage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TopIssueHolder topIssueHolder = (TopIssueHolder) holderMap.get(editionId);
                topIssueHolder.downloadImage.setImageResource(R.drawable.download);

                if (percent == 0) {
                    topIssueHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                } else {
                    topIssueHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                }

            } else {

                // Back rows use a given non-empty value directly and return. "0" shows the
                // not-downloaded text even though the stored value was left as it was.
                if (percentage != null && !percentage.isEmpty()) {

                    TabBackHolder tabBackHolder = (TabBackHolder) holderMap.get(editionId);
                    tabBackHolder.downloadImage.setImageResource(R.drawable.download);

                    if (percentage.equalsIgnoreCase("0")) {

                        tabBackHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));

                    } else {
                        tabBackHolder.downloadPercentageText.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                    }
                    return;
                }

                // With no percentage given, the back row falls back to the stored value and also
                // moves the progress bar to it.
                TabBackHolder tabBackHolder = (TabBackHolder) holderMap.get(editionId);
                tabBackHolder.downloadImage.setImageResource(R.drawable.download);

                int percent = 0;

                try {
                    percent = Integer.parseInt(issues.get(mPosition).getDownloadPercentage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tabBackHolder.readProgressBar.setProgress(percent);

                if (percent == 0) {
                    tabBackHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                } else {
                    tabBackHolder.downloadPercentageText.setText(percent + "% " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * Stores "100" on the matching issue. When that index is on screen, the row shows the
         * complete icon, hides its progress bar and shows 100 with the downloaded string.
         */
        public void markDownloadComplete(String completeId) {

            if (holderMap.containsKey(completeId)) {

                int mPosition = 0;

                while (mPosition < issues.size()) {

                    if (issues.get(mPosition).getEditionId().equalsIgnoreCase(completeId)) {

                        issues.get(mPosition).setDownnloadPercentage("100");
                        break;

                    } else {
                        mPosition++;
                    }
                }

                if (mPosition < layoutManager.findFirstVisibleItemPosition() || mPosition > layoutManager.findLastVisibleItemPosition()) { //If Item Is not being Shown On Screen
                    return;
                }

                if (mPosition == 0) {

                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderMap.get(completeId);
                    topIssueHolder.downloadImage.setVisibility(View.GONE);
                    topIssueHolder.downloadProgress.setVisibility(View.GONE);
                    topIssueHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                    topIssueHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));

                } else if (mPosition >= layoutManager.findFirstVisibleItemPosition() && mPosition <= layoutManager.findLastVisibleItemPosition()) {

                    TabBackHolder tabBackHolder = (TabBackHolder) holderMap.get(completeId);
                    tabBackHolder.downloadImage.setVisibility(View.GONE);
                    tabBackHolder.readProgressBar.setVisibility(View.GONE);
                    tabBackHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                    tabBackHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * The queue is replaced before markDownloadComplete, so later binds no longer treat the
         * finished id as waiting; bind checks the queue before the stored percentage.
         */
        public void setDownloadingIds(String completeId, ArrayList<String> downloadingIds) {

            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);

            markDownloadComplete(completeId);
        }

        /**
         * One extra row for the banner or geo strip. These fragment flags must stay in step with
         * getItemViewType and onBindViewHolder, or adapter positions and issue indexes fall out of
         * step.
         */
        @Override
        public int getItemCount() {

            if (IssueMobileFragment.this.showGoldBanner || isGeoBasedGoldUser) {
                return issues.size() + 1;
            }
            return issues.size();
        }

        public ArrayMap<String, RecyclerView.ViewHolder> getHolderMap() {
            return holderMap;
        }

        /**
         * The page's subscribed ids join ownedIds only, not subscribedIds. New free issues are
         * found by index within the page, so singleIssuePriceList and issuesArrayList must line
         * up. The wrapper is then told about items from the old size to the new size.
         */
        public void appendIssues(ArrayList<Issues> issuesArrayList, ArrayList<String> subscribedIssueList, ArrayList<SingleIssuePrice> singleIssuePriceList) {

            int startPosition = issues.size();

            issues.addAll(issuesArrayList);
            ownedIds.addAll(subscribedIssueList);
            issuePrices.addAll(singleIssuePriceList);

            for (int i = 0; i < singleIssuePriceList.size(); i++) {

                if (singleIssuePriceList.get(i).getPrice().isEmpty()) {
                    ownedIds.add(issuesArrayList.get(i).getEditionId());
                    freeIssueIds.add(issuesArrayList.get(i).getEditionId());
                }
            }

            adapter.onItemsAppended(startPosition, issues.size());
        }

        /**
         * Stores the flag used by the favourite click handler and swaps the top card's icon. It
         * needs a bound top holder for the first issue.
         */
        public void updateFavourite(boolean isFavourite) {

            this.isFavourite = isFavourite;

            TopIssueHolder topIssueHolder = (TopIssueHolder) holderMap.get(issues.get(0).getEditionId());

            if (isFavourite) {
                topIssueHolder.favouriteImage.setImageResource(R.drawable.favouriteselected);

            } else {
                topIssueHolder.favouriteImage.setImageResource(R.drawable.favourite);
            }
        }

        /**
         * Merges purchases into the ownership lists and derives the gold state again. Status "1"
         * or "2" turns on gold reading and removes the banner rows, "3" marks gold lite, and any
         * other value except "0" changes nothing. For null, empty or "0", the adapter gold flag is
         * reset; a geo-based user gets it back with status "1", a gold magazine with status "0"
         * shows the banner row, and otherwise the banner row is removed.
         */
        public void applyPurchaseData(PurchaseNotifyModel purchaseNotifyModel) {

            updateFavourite(purchaseNotifyModel.isFavourite());

            ownedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            ownedIds.addAll(purchaseNotifyModel.getSubscribedIssueList());

            subscribedIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            singleIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());

            userDetails = purchaseNotifyModel.getUserDetails();

            if (purchaseNotifyModel.getGoldStatus() != null && !purchaseNotifyModel.getGoldStatus().isEmpty() && !purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("0")) {

                if (purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("1") || purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("2")) {
                    this.showGoldBanner = true;
                    this.goldStatus = purchaseNotifyModel.getGoldStatus();
                    IssueMobileFragment.this.showGoldBanner = false;
                    IssueMobileFragment.this.isGeoBasedGoldUser = false;

                } else if (purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("3")) {

                    this.goldStatus = "3";
                    IssueMobileFragment.this.showGoldBanner = false;
                    IssueMobileFragment.this.isGeoBasedGoldUser = false;
                }

            } else {

                this.showGoldBanner = false;
                this.goldStatus = "0";

                if (isGeoBasedGoldUser) {

                    isGeoBasedGoldUser = true;
                    this.showGoldBanner = true;
                    this.goldStatus = "1";

                } else if (magazineData != null && magazineData.getMag_gold().equalsIgnoreCase("1") && purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("0")) {
                    IssueMobileFragment.this.showGoldBanner = true;

                } else {
                    IssueMobileFragment.this.showGoldBanner = false;
                }
            }

            // In every branch the top card layout is recomputed on its next bind, and the list
            // refreshes so rows switch between purchase and back-gold cards.
            showGeoBanner = true;

            if (adapter != null) {
                adapter.refreshItems();
            }
        }

        /**
         * Reads an issue by edition id without a tap, using the same identifier rules as the
         * progress area but without the login check, so userDetails must already be set. Geo-based
         * users and ids not in the list are ignored, and a new user only gets the alert.
         */
        public void onIssueAction(String editionID) {

            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {

                AppUtils.showNewUserAlert(getActivity());
                return;
            }

            if (isGeoBasedGoldUser) {
                return;
            }

            Issues mIssue = null;

            for (int i = 0; i < issues.size(); i++) {

                if (issues.get(i).getEditionId().equalsIgnoreCase(editionID)) {

                    mIssue = issues.get(i);
                    break;
                }
            }

            if (mIssue != null) {

                if (showGoldBanner) {

                    if (goldStatus.equalsIgnoreCase("1")) {

                        readIssue(mIssue, "1", userDetails.getUserID());

                    } else if (goldStatus.equalsIgnoreCase("2")) {

                        readIssue(mIssue, "2", userDetails.getUserID());
                    }


                } else {

                    if (subscribedIds.contains(mIssue.getEditionId())) {

                        readIssue(mIssue, "3", userDetails.getUserID());

                    } else if (singleIds.contains(mIssue.getEditionId())) {

                        readIssue(mIssue, "4", userDetails.getUserID());

                    } else if (freeIssueIds.contains(mIssue.getEditionId())) {

                        readIssue(mIssue, "5", userDetails.getUserID());
                    }
                }
            }
        }

        public void setUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        /**
         * Texts are fixed when the holder is created. goldMessage is shown as HTML when present,
         * otherwise the default string. The second text uses buy_now_new unless goldType is null,
         * empty or "free_trial". A tap goes to listener.onGoldBannerClicked.
         */
        class GoldBannerHolder extends RecyclerView.ViewHolder {

            private LinearLayout mainLayout;
            private AppCompatTextView bannerText;
            private AppCompatTextView goldTypeText;

            public GoldBannerHolder(View itemView) {
                super(itemView);

                mainLayout = itemView.findViewById(R.id.issue_gold_banner_main_layout);
                bannerText = itemView.findViewById(R.id.mTxtGoldBanner);
                bannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                goldTypeText = itemView.findViewById(R.id.mTextGoldType);

                if (goldMessage != null && !goldMessage.isEmpty()) {

                    bannerText.setText(Html.fromHtml(goldMessage));

                } else {

                    bannerText.setText(getActivity().getResources().getString(R.string.issue_gold_msg));
                }

                if (goldType != null && !goldType.isEmpty() && !goldType.equals("free_trial")) {
                    goldTypeText.setText(getResources().getString(R.string.buy_now_new));
                } else {
                    goldTypeText.setText(getActivity().getResources().getString(R.string.try_for_free));
                }

                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onGoldBannerClicked();
                        }
                    }
                });
            }
        }

        /**
         * Holds the geo strip row, which binds no data and has no listeners.
         */
        class GeoBannerHolder extends RecyclerView.ViewHolder {

            public GeoBannerHolder(View itemView) {
                super(itemView);

            }
        }

        /**
         * The constructor finds every view, applies the initial layout through applyCardLayout and
         * wires all clicks once. onBindViewHolder sets only the texts, the cover, the download
         * status and, when flagged, a new layout.
         */
        private class TopIssueHolder extends RecyclerView.ViewHolder {

            CardView cardView;

            LinearLayout mainLayout;
            LinearLayout showMoreLayout;
            LinearLayout favouriteLayout;
            LinearLayout subscribeLayout;
            LinearLayout infoLayout;
            LinearLayout readLayout;
            LinearLayout downloadPercentageLayout;
            LinearLayout previewLayout;
            LinearLayout goldLiteLayout;
            LinearLayout offerLayout;
            LinearLayout readOptionOne;
            LinearLayout readOptionTwo;
            LinearLayout readOptionThree;

            FrameLayout readDownloadLayout;
            FrameLayout goldIcon;

            TextView offerText;
            TextView magazineName;
            TextView dateText;
            TextView downloadPercentageText;

            AppCompatButton priceButton;
            AppCompatButton previewButton;
            AppCompatButton previewSubscribeButton;
            AppCompatButton goldLitePreviewButton;
            AppCompatButton addGoldLiteButton;
            AppCompatButton readButton;

            ImageView favouriteImage;
            ImageView coverImage;
            ProgressBar downloadProgress;
            ImageView downloadImage;
            ImageView downloadCompleteImage;

            public TopIssueHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.top_view_mobile_card_view);
                mainLayout = itemView.findViewById(R.id.top_issue_mobile_mainLayout);
                showMoreLayout = itemView.findViewById(R.id.mobile_showmore);
                favouriteLayout = itemView.findViewById(R.id.mobile_favourite_layout);
                subscribeLayout = itemView.findViewById(R.id.top_issue_subscribe_Layout);
                infoLayout = itemView.findViewById(R.id.info_layout);
                readLayout = itemView.findViewById(R.id.top_issue_Read_Layout);
                downloadPercentageLayout = itemView.findViewById(R.id.mobile_top_issue_download_percentage_layout);
                previewLayout = itemView.findViewById(R.id.top_issue_previewLayout);
                goldLiteLayout = itemView.findViewById(R.id.top_issue_goldLiteLayout);
                offerLayout = itemView.findViewById(R.id.top_issue_mobile_offerlayout);
                readDownloadLayout = itemView.findViewById(R.id.top_issue_read_layout_downloadLayout);
                goldIcon = itemView.findViewById(R.id.issue_gold_icon);
                offerText = itemView.findViewById(R.id.top_issue_mobile_offertextView);
                magazineName = itemView.findViewById(R.id.top_issue_magazine_name);
                dateText = itemView.findViewById(R.id.topissue_date);
                downloadPercentageText = itemView.findViewById(R.id.mobile_top_issue_download_percentage);
                priceButton = itemView.findViewById(R.id.top_issue_price);
                previewButton = itemView.findViewById(R.id.top_issue_preview_textView);
                previewSubscribeButton = itemView.findViewById(R.id.top_issue_preview_subscribe);
                goldLitePreviewButton = itemView.findViewById(R.id.top_issue_gold_lite_preview_textView);
                addGoldLiteButton = itemView.findViewById(R.id.top_issue_gold_lite_add_gold_lite);
                readButton = itemView.findViewById(R.id.top_issue_read_Layout_read);
                favouriteImage = itemView.findViewById(R.id.mobile_favourite_imageview);
                coverImage = itemView.findViewById(R.id.topIssue_mobile_imageView);
                downloadProgress = itemView.findViewById(R.id.top_issue_read_Layout_downloadProgress);
                downloadImage = itemView.findViewById(R.id.top_issue_mobile_readLayout_download);
                downloadCompleteImage = itemView.findViewById(R.id.top_issue_mobile_readLayout_download_complete);

                addGoldLiteButton.setText("+" + getResources().getString(R.string.evrorex_gold_lite_alert));

                // Only the selected state is applied at creation; updateFavourite sets either icon
                // later.
                if (isFavourite) {
                    favouriteImage.setImageResource(R.drawable.favouriteselected);
                }

                favouriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                            showLogin();
                        } else {
                            toggleFavourite(isFavourite, userDetails.getUuID());
                        }
                    }
                });

                // The gold icon is shown for magazines whose gold flag is "1" outside library
                // mode; nothing in this class hides it again.
                if (metaData.getMag_gold().equalsIgnoreCase("1") && libraryId.isEmpty()) {
                    goldIcon.setVisibility(View.VISIBLE);
                }

                // applyCardLayout reads ownership and gold state as they are at creation. Later
                // changes reach this card only through applyTopCardLayout.
                applyCardLayout();

                magazineName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showIssueDescription(0);
                    }
                });

                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showIssueDescription(0);
                    }
                });

                dateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showIssueDescription(0);
                    }
                });

                previewSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openSubscription(metaData.getMag_cdn_ver(), metaData.getMag_gold(), issues.get(0).getEditionId());
                    }
                });

                // The read/download control needs a logged-in user and then runs onIssueAction for
                // the first issue.
                readDownloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                            showLogin();

                        } else {

                            onIssueAction(issues.get(0).getEditionId());
                        }
                    }
                });

                readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {

                            AppUtils.showNewUserAlert(getActivity());

                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();

                            } else {

                                openPreview(issues.get(0).getEditionId(), "0");
                            }
                        }
                    }
                });

                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openPreview(issues.get(0).getEditionId(), "0");
                    }
                });

                addGoldLiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {

                            listener.showMagGoldLiteDialog(userDetails);
                        }
                    }
                });

                goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openPreview(issues.get(0).getEditionId(), "0");
                    }
                });

                // Tapping the cover of an unowned, non-free first issue opens the preview at once,
                // without the new-user or login checks. Owned, free and geo-based readers go
                // through both checks first.
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!ownedIds.contains(issues.get(0).getEditionId()) && !freeIssueIds.contains(issues.get(0).getEditionId()) && !isGeoBasedGoldUser) {
                            openPreview(issues.get(0).getEditionId(), "0");
                            return;
                        }

                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserAlert(getActivity());
                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();

                            } else {

                                openPreview(issues.get(0).getEditionId(), "0");
                            }
                        }
                    }
                });

                // The three read options and show more open the reader for the first issue,
                // through IssueActivity, with options 1, 2, 3 and 4.
                readOptionOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openReader(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 1);
                    }
                });

                readOptionTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openReader(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 2);
                    }
                });

                readOptionThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openReader(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 3);
                    }
                });

                showMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openReader(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 4);
                    }
                });

                if (issues.get(0).getEditionPriceIdentifier().equals("-1")) {
                    priceButton.setVisibility(View.GONE);

                } else {
                    priceButton.setVisibility(View.VISIBLE);
                }

                // Same two gates as the back purchase card; it buys the first issue with the price
                // and payment route at index 0.
                priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {

                            AppUtils.showNewUserAlert(getActivity());

                        } else {

                            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {

                                showLogin();
                            } else {

                                buyIssue(issuePrices.get(0).getPrice(), issues.get(0), issuePrices.get(0).isPaymentThroughGoogle());
                            }
                        }
                    }
                });
            }

            /**
             * First version of the top-card layout decision, run once from the constructor. It
             * matches applyTopCardLayout except that geo-based users take the readable branch,
             * sections are not hidden first, and a free or single-purchased issue with no notes
             * and no subscription option uses 80% height instead of 83%. On a 2000 px screen,
             * gold-lite status with a gold magazine gives 1460 px and weight sum 103.
             */
            void applyCardLayout() {

                if (!ownedIds.contains(issues.get(0).getEditionId()) && !showGoldBanner && libraryId.isEmpty() && !isGeoBasedGoldUser) {

                    if (goldStatus.equalsIgnoreCase("3") && metaData.getMag_gold().equalsIgnoreCase("1")) {

                        //Gold Lite Layout
                        cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.73));
                        goldLiteLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(103);

                    } else if (metaData.getMag_Notes() != null && !metaData.getMag_Notes().isEmpty() && !metaData.getMag_Notes().equalsIgnoreCase("null")) {

                        if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {

                            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.78));
                            mainLayout.setWeightSum(111);

                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.GONE);
                            offerLayout.setVisibility(View.VISIBLE);
                            offerText.setText(metaData.getMag_Notes());

                        } else {

                            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.85)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.85));
                            mainLayout.setWeightSum(123);

                            previewLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            offerLayout.setVisibility(View.VISIBLE);
                            offerText.setText(metaData.getMag_Notes());
                        }

                        //No Notes
                    } else if (metaData.getIsSubAvailable().equalsIgnoreCase("0")) {

                        cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.73)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.73));
                        previewLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.GONE);
                        mainLayout.setWeightSum(103);

                    } else { //Subscribe Available

                        cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.8)));
                        cardView.setMinimumHeight((int) (screenHeight * 0.8));
                        previewLayout.setVisibility(View.VISIBLE);
                        subscribeLayout.setVisibility(View.VISIBLE);
                        mainLayout.setWeightSum(115);
                    }

                } else if ((!freeIssueIds.contains(issues.get(0).getEditionId()) && !singleIds.contains(issues.get(0).getEditionId())) || subscribedIds.contains(issues.get(0).getEditionId())) {

                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.78)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.78));

                    readLayout.setVisibility(View.VISIBLE);
                    downloadPercentageLayout.setVisibility(View.VISIBLE);

                    if (!libraryId.isEmpty() || isGeoBasedGoldUser) {
                        readDownloadLayout.setVisibility(View.GONE);
                    }
                    mainLayout.setWeightSum(108);

                } else {

                    offerLayout.setVisibility(View.VISIBLE);
                    offerText.setText(metaData.getMag_Notes());

                    if (metaData.getMag_Notes() != null && !metaData.getMag_Notes().isEmpty() && !metaData.getMag_Notes().equalsIgnoreCase("null")) {

                        if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {

                            readLayout.setVisibility(View.VISIBLE);
                            downloadPercentageLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.95)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.95));
                            mainLayout.setWeightSum(128);

                        } else {

                            readLayout.setVisibility(View.VISIBLE);
                            downloadPercentageLayout.setVisibility(View.VISIBLE);

                            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.88)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.88));
                            mainLayout.setWeightSum(116);
                        }

                    } else { //Notes Not Available

                        if (metaData.getIsSubAvailable().equalsIgnoreCase("1")) {

                            readLayout.setVisibility(View.VISIBLE);
                            downloadPercentageLayout.setVisibility(View.VISIBLE);
                            subscribeLayout.setVisibility(View.VISIBLE);
                            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.9)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.9));
                            mainLayout.setWeightSum(120);

                        } else {

                            readLayout.setVisibility(View.VISIBLE);
                            downloadPercentageLayout.setVisibility(View.VISIBLE);

                            cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.8)));
                            cardView.setMinimumHeight((int) (screenHeight * 0.8));
                            mainLayout.setWeightSum(108);
                        }
                    }
                }
            }
        }

        /**
         * Sizes the purchase card once at creation: 30% of the screen height on large screens, 34%
         * otherwise. Padding is 2% of the screen width on each side, so 21 px on a 1080 px wide
         * screen.
         */
        class MobileBackHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            LinearLayout mainLayout;
            LinearLayout goldLiteLayout;
            LinearLayout previewLayout;
            ImageView coverImage;
            TextView issueTitle;
            AppCompatButton previewPriceButton;
            AppCompatButton previewButton;
            AppCompatButton goldLitePreviewButton;
            AppCompatTextView issueDescription;

            public MobileBackHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.mobile_back_issue_card_view);
                mainLayout = itemView.findViewById(R.id.mobile_back_issue_main_layout);
                goldLiteLayout = itemView.findViewById(R.id.mobile_back_issue_gold_lite_layout);
                previewLayout = itemView.findViewById(R.id.mobile_back_issue_preview_layout);
                coverImage = itemView.findViewById(R.id.mobile_back_issue_imageView);
                issueTitle = itemView.findViewById(R.id.mobile_back_issue_issue_title);
                previewPriceButton = itemView.findViewById(R.id.mobile_back_issue_preview_price_view);
                previewButton = itemView.findViewById(R.id.mobile_back_issue_preview_textView);
                goldLitePreviewButton = itemView.findViewById(R.id.mobile_back_issue_gold_lite_layout_preview_textView);
                issueDescription = itemView.findViewById(R.id.mobile_back_issue_issue_description);

                if (isLargeScreen) {

                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.30)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.30));

                } else {

                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.34));
                }

                mainLayout.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));
            }
        }

        /**
         * Uses the same sizing as the purchase card. The library or geo decision is made at
         * creation, so a holder keeps that layout when it is bound again later.
         */
        class TabBackHolder extends RecyclerView.ViewHolder {

            CardView purchaseCardView;
            LinearLayout mainLayout;
            FrameLayout readProgressLayout;

            ImageView coverImage;
            ImageView downloadImage;
            ImageView downloadCompleteImage;

            TextView issueTitle;

            AppCompatTextView issueDescription;
            AppCompatButton readButton;
            AppCompatTextView downloadPercentageText;

            ProgressBar readProgressBar;

            public TabBackHolder(View itemView) {
                super(itemView);


                readProgressLayout = itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                purchaseCardView = itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                coverImage = itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadImage = itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteImage = itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                issueTitle = itemView.findViewById(R.id.tab_back_purchase_issue_title);
                issueDescription = itemView.findViewById(R.id.tab_back_purchase_issue_description);
                readButton = itemView.findViewById(R.id.tab_back_issue_read_textView);
                downloadPercentageText = itemView.findViewById(R.id.tab_back_issue_download_percentage);
                readProgressBar = itemView.findViewById(R.id.tab_back_issue_read_progressBar);

                if (isLargeScreen) {

                    purchaseCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.30)));
                    purchaseCardView.setMinimumHeight((int) (screenHeight * 0.30));

                } else {

                    purchaseCardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
                    purchaseCardView.setMinimumHeight((int) (screenHeight * 0.34));
                }


                downloadPercentageText.setGravity(Gravity.CENTER);

                mainLayout.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));

                // In library or geo mode the progress area is hidden, and the read button and the
                // percentage text take full-size layout params with weight 100.
                if (!libraryId.isEmpty() || isGeoBasedGoldUser) {

                    readProgressLayout.setVisibility(View.GONE);
                    readButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100));

                    downloadPercentageText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    downloadPercentageText.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is detached, the holder is null or the issue list is empty;
     * in that case notifyIssuesLoaded is not called either. Fragment state is filled before
     * IssueAdapter is constructed because getItemCount, getItemViewType and the holder
     * constructors read these fields.
     */
    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder detailsHolder) {

        if (isAdded() && detailsHolder != null && detailsHolder.getIssueList().size() > 0) {

            // Queued ids are copied into the fragment's list. The adapter takes its own queue from
            // the holder in its constructor.
            downloadingIds.addAll(detailsHolder.getDownloadingArrayList());

            isGeoBasedGoldUser = detailsHolder.isGeoBasedGoldUser();
            goldMessage = detailsHolder.getGoldMessage();
            goldType = detailsHolder.getGoldType();
            goldStatus = detailsHolder.getGoldStatus();

            isFavourite = detailsHolder.isFavourite();

            issues.addAll(detailsHolder.getIssueList());
            issuePrices.addAll(detailsHolder.getIssuePriceList());
            magazineData = detailsHolder.getMetaData();
            userDetails = detailsHolder.getUserDetails();


            singleIssueIds.addAll(detailsHolder.getSingleIssuePurchasedList());
            subscribedIssueIds.addAll(detailsHolder.getSubscribedIssueListArray());

            // The fragment banner row appears only for a gold magazine ("1") with gold status "0"
            // and no library. A geo-based user gets the geo strip instead, and either flag adds a
            // row ahead of the top card.
            if (detailsHolder.isGeoBasedGoldUser()) {
                isGeoBasedGoldUser = true;

            } else if (detailsHolder.getMetaData().getMag_gold().equalsIgnoreCase("1") && detailsHolder.getGoldStatus().equalsIgnoreCase("0") && detailsHolder.getLibraryId().isEmpty()) {
                showGoldBanner = true;
            }

            // Loads the next page when the last item is visible: the first visible index plus the
            // visible count equals the item count, for example 27 + 3 == 30. The published date of
            // the last loaded issue is the cursor for the next request.
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    if ((layoutManager.findFirstVisibleItemPosition() + visibleItemCount) == totalItemCount && !isLoadingMore && magazineData != null && issues != null && issues.size() > 0) {

                        String endDate = "";

                        try {
                            endDate = issues.get(issues.size() - 1).getEditionPublished();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Paging stops once that date is empty or equals the magazine's
                        // And_first_issue_date, since no earlier issue is requested after that.
                        if (!endDate.equals("") && !magazineData.getAnd_first_issue_date().equals(endDate)) {

                            isLoadingMore = true;

                            IssueActivity activity = (IssueActivity) getActivity();

                            if (activity != null) {
                                activity.showLoadingMore();
                                activity.loadIssues(null, magazineData.getMag_cdn_ver(), endDate, "");
                            }
                        }
                    }
                }
            };

            // The paging listener is passed into EndlessScrollListener, together with imageLoader,
            // rather than being added on its own.
            EndlessScrollListener endlessScrollListener = new EndlessScrollListener(imageLoader, true, true, scrollListener);


            recyclerView.addOnScrollListener(endlessScrollListener);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);

            recyclerView.setPadding((int) AppUtils.scaleToDensity(8, getActivity()), 0, (int) AppUtils.scaleToDensity(8, getActivity()), 0);
            recyclerView.addItemDecoration(new SpacingDecoration());

            // The wrapping IssueListAdapter is the one attached to the RecyclerView. The inner
            // adapter calls it for refreshes and appends.
            issueAdapter = new IssueAdapter(detailsHolder);
            adapter = new IssueListAdapter(issueAdapter);

            recyclerView.setAdapter(adapter);

            // When both pageNo and issueId came from the arguments, the issue's index is looked up
            // off the main thread and delivered through publishProgress as index, pageNo, issueId.
            // A found index opens that page and clears both fields so it happens once; otherwise
            // the code falls back to notifyIssuesLoaded.
            if (pageNo != null && !pageNo.isEmpty() && issueId != null && !issueId.isEmpty()) {
                // Locate the requested issue off the main thread, then open it at the requested page
                new AsyncTask<String, String, Void>() {

                    @Override
                    protected Void doInBackground(String... strings) {

                        // strings[0] is pageNo and strings[1] is issueId, in the order they are
                        // passed to executeOnExecutor below.
                        String foundIndex = findIssuePosition(issues, strings[1]);
                        publishProgress(foundIndex, strings[0], strings[1]);

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);

                        if (values != null && values.length > 0) {

                            String issuePosition = values[0];

                            int finalPosition = -1;

                            try {

                                finalPosition = Integer.parseInt(issuePosition);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // -1 covers both an issue that was not found and an index string that
                            // fails to parse.
                            if (finalPosition != -1) {
                                openIssuePage(values[1], values[2], issuePosition);
                                issueId = "";
                                pageNo = "";

                            } else {
                                notifyIssuesLoaded();
                            }

                        } else {
                            notifyIssuesLoaded();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNo, issueId);

            } else {
                notifyIssuesLoaded();
            }

            if (listener != null) {

                // The first price request covers every loaded issue, from 0 to issues.size().
                // Later pages ask only for their own range in appendIssues.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(issues.size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(issues);

                // Request prices for all loaded issues
                listener.onPriceSelected(getPriceFromIdentifier);
            }
        }
    }

    /**
     * Gives the first row a top gap of 10 scaled by AppUtils.scaleToDensity, and every other row a
     * top gap of 4 scaled units. Every row also gets 4 scaled units below it, so adjacent rows are
     * separated by twice the spacing.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingDecoration() {
            spacing = (int) AppUtils.scaleToDensity(4, getActivity());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = (int) AppUtils.scaleToDensity(10, getActivity());

            } else {
                outRect.top = spacing;
            }

            outRect.bottom = spacing;
        }
    }
}
