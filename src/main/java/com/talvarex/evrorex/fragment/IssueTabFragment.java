/*
 * Shows one magazine's issues as a scrolling grid. The grid has a full-width card for the first
 * issue in the list, an optional full-width gold or geo strip in front of it, and one card for
 * each remaining issue that either shows a price or shows download and read controls. The loader
 * started in onCreateView delivers its result to showIssueDetails. That method fills the
 * fragment's lists, picks the banner mode, builds a two- or three-column GridLayoutManager and the
 * IssueAdapter, and asks the host for prices. The host activity is held as an IssueActionListener
 * from onAttach to onDetach. It pushes later state in through the public methods (prices,
 * purchases, gold status, download progress), and the fragment forwards each one to the adapter,
 * which keeps its own copies of the id lists. Taps go the other way through small notifyHost
 * helpers, each of which does nothing while no host is attached.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.collection.ArrayMap;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
 * Implements IssueDetailsListener so the loader created in onCreateView can hand its result to
 * showIssueDetails, which is where the grid is actually built.
 */
public class IssueTabFragment extends Fragment implements IssueDetailsLoader.IssueDetailsListener
{
    /**
     * Created once in onCreate and shared by every card's cover image and by the
     * EndlessScrollListener wrapped around the paging listener.
     */
    private ImageLoader imageLoader;
    /**
     * Read from the arguments or the saved state in onCreate, then passed to IssueDetailsLoader on
     * the first inflation.
     */
    private String magazineId;
    /**
     * issueId and pageNo together are a one-shot request to open an issue once the list loads;
     * showIssueDetails clears both after a match so the request is not replayed.
     */
    private String libraryId = "", issueId = "", pageNo = "";
    /**
     * Created with the first rootView and reused whenever the view is recreated.
     */
    private RecyclerView recyclerView;
    private IssueAdapter adapter;
    /**
     * Null until showIssueDetails runs, and replaced on each orientation change. The adapter's
     * download methods read its visible range, so they need it set.
     */
    private GridLayoutManager layoutManager;
    /**
     * Metadata from the loader. It stays null until showIssueDetails, and the paging scroll
     * listener checks it before requesting more issues.
     */
    private GetMagazineData magazine;

    /**
     * The five row kinds that getItemViewType returns and onCreateViewHolder switches on: top
     * card, priced back issue, owned issue, gold banner and geo strip.
     */
    private final int viewTypeTop = 0;
    private final int viewTypeIssue = 1;
    private final int viewTypePurchase = 2;
    private final int viewTypeGold = 3;
    private final int viewTypeGeo = 4;
    private UserDetails userDetails;
    /**
     * True from the moment a scroll triggers a page request until appendIssues receives that page.
     * This keeps repeated scroll events from sending duplicate requests.
     */
    private boolean loadingMore;
    private boolean isFavourite = false;

    /**
     * The fragment's own issue list. IssueAdapter keeps a separate list, so every addition has to
     * reach both, as appendIssues does.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    /**
     * Download queue as first received. The adapter keeps its own list, and download callbacks
     * replace that one wholesale.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Prices stored index for index with issues; updatePrices overwrites slots in place once the
     * host has resolved them.
     */
    private ArrayList<SingleIssuePrice> issuePrices = new ArrayList<>();
    private ArrayList<String> subscribedIssueIds = new ArrayList<>();
    private ArrayList<String> singlePurchasedIds = new ArrayList<>();
    private View rootView;
    /**
     * Set to true in onCreate only when the activity starts in portrait, and kept current by
     * onConfigurationChanged. GridSpacingDecoration reads it to choose two- or three-column
     * margins.
     */
    private boolean isPortrait;
    /**
     * When true, the adapter inserts a gold banner row at position 0 and every issue row moves
     * down by one. It is set in showIssueDetails and cleared by the gold-status updates.
     */
    private boolean showGoldBanner;
    /**
     * Screen size kept in portrait terms, so screenHeight is the long side and screenWidth the
     * short side in either orientation. The card holders size themselves from these two values.
     */
    private int screenHeight;
    private int screenWidth;
    private String goldMessage = "";
    private String goldType = "";
    /**
     * Starts as "0" and is overwritten by the loader result, purchase updates or setGoldStatus.
     */
    private String goldStatus = "0";
    /**
     * When true, a geo strip takes row 0, and the adapter treats the user as having gold access
     * with status "1".
     */
    private boolean isGeoBasedGoldUser;
    /**
     * Non-null only between onAttach and onDetach, so every callback below checks it before use.
     */
    private IssueActionListener hostListener;

    /**
     * Packs the four values into the arguments bundle that onCreate reads. Pass an empty issueId
     * or pageNo when no issue should open automatically after loading.
     */
    public static IssueTabFragment newInstance(String mag_id, String libraryId, String issueId, String pageNo)
    {
        IssueTabFragment fragment = new IssueTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", mag_id);
        bundle.putString("libraryId", libraryId);
        bundle.putString("issueId", issueId);
        bundle.putString("pageNo", pageNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored fragment gets back only magazineId and libraryId. issueId and pageNo stay
        // empty, so an automatic open does not repeat after recreation.
        if (savedInstanceState != null)
        {
            magazineId = savedInstanceState.getString("magazineId");
            libraryId = savedInstanceState.getString("libraryId", "");
        }
        else if (getArguments() != null)
        {
            magazineId = getArguments().getString("magazineId");
            libraryId = getArguments().getString("libraryId", "");
            issueId = getArguments().getString("issueId", "");
            pageNo = getArguments().getString("pageNo", "");
        }
        // Needs the activity, so it cannot be done before onCreate.
        imageLoader = new ImageLoader(getActivity());

        // isPortrait defaults to false, so a landscape start leaves it false without an else
        // branch.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            isPortrait = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Only the two ids needed to reload are saved. See the restore branch in onCreate.
        savedInstanceState.putString("magazineId", this.magazineId);
        savedInstanceState.putString("libraryId", this.libraryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The inflated root is kept across onCreateView calls so the grid and its loaded data
        // survive view recreation. On reuse, the old view is detached from its previous parent
        // first, because Android refuses to add a view that already has a parent. The loader
        // starts only on the first inflation.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.issue_list_view);
            // The loader gets this fragment as its listener, and its result arrives in
            // showIssueDetails.
            new IssueDetailsLoader(this, magazineId, libraryId);
        }
        else
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (isAdded())
        {
            // The first visible position is read from the old manager before it is replaced, so
            // the scroll position can be restored afterwards. It stays 0 when no data has loaded
            // yet.
            int firstVisibleItem = 0;
            if (layoutManager != null)
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                isPortrait = true;
                // Portrait uses two columns and landscape uses three. GridSpacingDecoration's
                // margin rules assume these same counts.
                layoutManager = new GridLayoutManager(getActivity(), 2);
            }
            else
            {
                isPortrait = false;
                layoutManager = new GridLayoutManager(getActivity(), 3);
            }
            // A new GridLayoutManager starts with the default one-cell span lookup, so full-width
            // rows would collapse to a single cell if this were skipped.
            setupSpanSizeLookup();
            recyclerView.setLayoutManager(layoutManager);
            // The adapter is set again so the RecyclerView lays out its rows with the new manager.
            recyclerView.setAdapter(adapter);
            layoutManager.scrollToPosition(firstVisibleItem);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement IssueActionListener; otherwise this cast throws
        // ClassCastException during attach.
        if (context instanceof Activity)
        {
            hostListener = (IssueActionListener) getActivity();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared on detach so late callbacks such as loader results or download events cannot
        // reach an activity that is gone.
        hostListener = null;
    }

    /**
     * Tells the host that the list is ready when no automatic issue open happens.
     */
    private void notifyHostIssuesLoaded()
    {
        if (hostListener != null)
        {
            hostListener.onIssuesLoaded();
        }
    }

    /**
     * Makes banner and top rows span the full width while issue cards take one cell. The lookup
     * reads layoutManager and the flags on every call, so later flag changes take effect on the
     * next layout. For example, with a banner in a three-column grid, positions 0 and 1 return 3
     * and position 2 returns 1.
     */
    private void setupSpanSizeLookup()
    {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // With a gold banner or geo strip, positions 0 (the strip) and 1 (the top card)
                // each fill a row. Otherwise only the top card at position 0 does.
                if (showGoldBanner || isGeoBasedGoldUser)
                {
                    if (position == 0 || position == 1)
                        return layoutManager.getSpanCount();
                    else
                        return 1;
                }
                else
                {
                    if (position == 0)
                        return layoutManager.getSpanCount();
                    else
                        return 1;
                }
            }
        });
    }

    /**
     * Forwards the arguments in a different order. For the call in showIssueDetails, the host
     * receives the issue id, then the requested page number, then the matched index as text.
     */
    private void notifyHostOpenIssue(String mag_cdn_ver, String edition_id, String pageNumber)
    {
        if (hostListener != null)
        {
            hostListener.onIssueOpened(edition_id, mag_cdn_ver, pageNumber);
        }
    }

    /**
     * Linear search that ignores case. It returns the index of the first matching edition as a
     * string, or "-1" when the list is null, empty or has no match; for example, a match at index
     * 4 returns "4".
     */
    private String findIssueIndex(ArrayList<Issues> issues, String edition_id)
    {
        String index = "-1";
        if (issues != null && issues.size() > 0)
        {
            for (int i = 0; i < issues.size(); i++) {
                if (issues.get(i).getEditionId().equalsIgnoreCase(edition_id)) {
                    index = i + "";
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Writes resolved prices into slots startIndex up to but not including endIndex. The incoming
     * list is consumed from its start, and copying stops early if that list runs out. For example,
     * startIndex 20 and endIndex 30 with 10 prices fill slots 20 to 29. The block holds the
     * fragment's monitor so concurrent calls do not interleave their writes.
     */
    public void updatePrices(ArrayList<SingleIssuePrice> singleIssuePrices, int startIndex, int endIndex)
    {
        synchronized (this)
        {
            if (isAdded()) {
                int j = 0;
                // With no stored prices there are no slots to overwrite, so only the adapter gets
                // the update.
                if (this.issuePrices != null && this.issuePrices.size() > 0)
                    for (int i = startIndex; i < endIndex; i++)
                        if (j < singleIssuePrices.size()) {
                            this.issuePrices.set(i, singleIssuePrices.get(j));
                            j++;
                        }
                // The adapter's version copies without a length check, so the incoming list must
                // hold at least endIndex minus startIndex entries.
                if (adapter != null)
                    adapter.updatePrices(singleIssuePrices, startIndex, endIndex);
            }
        }
    }

    /**
     * Stores the status and lets the adapter recompute gold access and banner visibility. Calls
     * that arrive before the adapter exists are kept only in the field.
     */
    public void setGoldStatus(String goldStatus)
    {
        if (isAdded())
        {
            this.goldStatus = goldStatus;
            if (adapter != null)
                adapter.updateGoldStatus(goldStatus);
        }
    }

    /**
     * Requires that showIssueDetails has already built the adapter and that the top card has been
     * bound, because the adapter repaints the cached top holder directly.
     */
    public void setFavourite(boolean favourite)
    {
        if (isAdded())
        {
            adapter.setFavourite(favourite);
        }
    }

    /**
     * Accumulates the newly purchased ids, so the same id may appear more than once; the lists are
     * only ever queried with contains. The adapter then rebuilds rows, because owned issues change
     * row type.
     */
    public void onPurchaseUpdated(PurchaseNotifyModel purchaseNotifyModel)
    {
        if (isAdded())
        {
            subscribedIssueIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            singlePurchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails = purchaseNotifyModel.getUserDetails();
            isFavourite = purchaseNotifyModel.isFavourite();
            goldStatus = purchaseNotifyModel.getGoldStatus();
            if (adapter != null)
                adapter.onPurchaseUpdated(purchaseNotifyModel);
        }
    }

    /**
     * Adds a page of older issues to the fragment lists and the adapter. It then asks the host for
     * prices covering just the new range, and finally reopens paging. The three lists are expected
     * to line up index for index.
     */
    public void appendIssues(ArrayList<Issues> issues, ArrayList<String> subscribedIssueArray, ArrayList<SingleIssuePrice> singleIssuePrices)
    {
        if (isAdded())
        {
            // Captured before appending so the price request covers exactly the new issues.
            int previousIndex = this.issues.size();
            this.subscribedIssueIds.addAll(subscribedIssueArray);
            this.issuePrices.addAll(singleIssuePrices);
            this.issues.addAll(issues);

            if (adapter != null) {
                adapter.appendIssues(issues, subscribedIssueArray, singleIssuePrices);
            }

            // For 20 issues already loaded and 10 new ones, the request covers positions 20 to 30
            // and carries only the 10 new issues.
            GetPriceFromIdentifier priceFromIdentifier = new GetPriceFromIdentifier();
            priceFromIdentifier.setStartPosition(previousIndex);
            priceFromIdentifier.setEndPosition(this.issues.size());
            priceFromIdentifier.setSpecialIssue(false);
            priceFromIdentifier.setIssuesArrayList(issues);

            if (hostListener != null)
            {
                hostListener.onPriceSelected(priceFromIdentifier);
            }
            // Reset only after a page arrives. An empty page still resets it, because this method
            // does not check the size.
            loadingMore = false;
        }
    }

    /**
     * Only the first two arguments are passed to the host; edition_id is accepted but not
     * forwarded.
     */
    private void notifyHostDownload(String mag_cdn_ver, String gold, String edition_id)
    {
        if (hostListener != null)
        {
            hostListener.onDownloadRequested(mag_cdn_ver, gold);
        }
    }

    /**
     * Sends a price tap to the host with the displayed price, the issue and the
     * isPaymentThroughGoogle flag of that price entry.
     */
    private void notifyHostIssue(String price, Issues issues, boolean inApp)
    {
        if (hostListener != null)
        {
            hostListener.onIssuePurchaseRequested(price, issues, inApp);
        }
    }

    /**
     * Calls the host's onBookmarkRequested with an empty first argument, the edition id, and the
     * list position as text. Preview, read and cover taps all use it.
     */
    private void notifyHostPurchase(String edition_id, String position)
    {
        if (hostListener != null) {
            hostListener.onBookmarkRequested("", edition_id, position);
        }
    }

    /**
     * Calls shareIssue on the hosting IssueActivity. The four share layouts on the top card pass
     * types 1 to 4 in the order they are wired. Nothing happens if the fragment has no activity.
     */
    private void openIssuePage(String highRes, String edition_id, int type)
    {
        IssueActivity issueActivity = (IssueActivity) getActivity();
        if (issueActivity != null)
            issueActivity.shareIssue(highRes, edition_id, type);
    }

    /**
     * Reports the favourite flag as it currently is. The icon itself changes only when the host
     * later calls setFavourite.
     */
    private void notifyHostFavourite(boolean isFavourite, String uuid)
    {
        if (hostListener != null)
        {
            hostListener.onFavouriteToggled(isFavourite, uuid);
        }
    }

    private void showLoginPrompt()
    {
        if (hostListener != null)
        {
            hostListener.onLoginRequested();
        }
    }

    /**
     * Every purchase request from this screen passes the same two fixed flags, false and true,
     * after the issue, type code and user id.
     */
    private void startIssuePurchase(Issues issues, String type, String user_id)
    {
        if (hostListener != null)
        {
            hostListener.startIssuePurchase(issues, type, user_id, false, true);
        }
    }

    /**
     * Opens the description dialog for an issue. Position 0 also includes the magazine
     * description, while other positions pass an empty one. An index out of range is caught and no
     * dialog appears. The magazine field must already be set by showIssueDetails.
     */
    private void onIssueTapped(int position)
    {
        if (hostListener != null)
        {
            Issues issue = null;
            try {
                issue = issues.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (issue != null) {
                if (position == 0)
                {
                    hostListener.showDescriptionDialog(magazine.getMag_Name(), magazine.getMag_description(), issue.getEditionName(), issue.getEditionDescription());
                }
                else
                {
                    hostListener.showDescriptionDialog(magazine.getMag_Name(), "", issue.getEditionName(), issue.getEditionDescription());
                }
            }
        }
    }

    /**
     * Handles a percentage report for an edition whose row has been bound. It stores the new value
     * on the matching issue and repaints the row. It signals the host only on the first arrival at
     * "100"; any other value is routed back through the adapter's purchase-click flow.
     */
    public void onDownloadPercent(String editionId, String percent)
    {
        if (isAdded()) {
            if (adapter != null && adapter.getHolderCache().containsKey(editionId))
            {
                // Stays "-1" when the edition is not in the list, so a report of "100" for an
                // unknown edition still counts as newly complete.
                String prevPercent = "-1";
                for (Issues issue : issues)
                {
                    if (issue.getEditionId().equalsIgnoreCase(editionId))
                    {
                        prevPercent = issue.getDownloadPercentage();
                        issue.setDownnloadPercentage(percent);
                        break;
                    }
                }
                // A report of "100" goes to setDownloadComplete, which also swaps the icons. Any
                // other value only updates the text and the progress bar.
                if (percent.equalsIgnoreCase("100"))
                    adapter.setDownloadComplete(editionId);
                else
                    adapter.updateDownloadProgress(editionId, percent);

                // For any value other than "100", the adapter's purchase-click flow runs again for
                // this edition, and the method returns before the completion check below.
                if (!percent.equalsIgnoreCase("100"))
                {
                    adapter.onIssuePurchaseClick(editionId);
                    return;
                }
                // Reporting "100" twice notifies the host once. For example, a previous value of
                // "45" followed by "100" notifies, but "100" followed by "100" does not.
                if (percent.equalsIgnoreCase("100") && !percent.equalsIgnoreCase(prevPercent))
                {
                    if (hostListener != null) {
                        hostListener.onPurchaseDone();
                    }
                }
            }
        }
    }

    /**
     * Repaints progress only for rows that have been bound. For other rows the update is dropped
     * here, and the row shows its stored percentage when it is next bound.
     */
    public void onDownloadProgress(String editionId, String percent)
    {
        if (isAdded()) {
            if (adapter != null && adapter.getHolderCache().containsKey(editionId))
                adapter.updateDownloadProgress(editionId, percent);
        }
    }

    /**
     * Replaces the adapter's download queue and shows the waiting state on the edition's row, if
     * that row has been bound.
     */
    public void onDownloadWaiting(String editionId, ArrayList<String> istd)
    {
        if (isAdded()) {
            if (adapter != null && adapter.getHolderCache().containsKey(editionId))
                adapter.showDownloadWaiting(editionId, istd);
        }
    }

    /**
     * Replaces the adapter's download queue and repaints the row. It then stores the percentage on
     * the fragment's copy of the issue so later reads agree.
     */
    public void onDownloadProgressUpdate(String editionId, String percent, ArrayList<String> istd)
    {
        if (isAdded()) {
            if (adapter != null && adapter.getHolderCache().containsKey(editionId)) {
                adapter.updateDownloadList(editionId, percent, istd);

                for (int i = 0; i < issues.size(); i++)
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issues.get(i).setDownnloadPercentage(percent);
                        break;
                    }
            }
        }
    }

    /**
     * The stored percentage is set to "100" even when the row has never been bound, so the row
     * shows as complete once it appears. This needs only that the adapter exists.
     */
    public void onDownloadComplete(String editionId, ArrayList<String> updatedList)
    {
        if (isAdded()) {
            if (adapter != null) {
                if (adapter.getHolderCache().containsKey(editionId))
                    adapter.markDownloadComplete(editionId, updatedList);

                for (int i = 0; i < issues.size(); i++) {
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issues.get(i).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the user for the fragment and the adapter. The adapter's click handlers read its copy
     * to decide between acting and showing the login prompt.
     */
    public void setUserDetails(UserDetails userDetails)
    {
        if (isAdded()) {
            this.userDetails = userDetails;
            if (adapter != null)
                adapter.setUserDetails(userDetails);
        }
    }

    /**
     * Builds the whole screen from the loader result. It copies the lists and flags, decides the
     * banner mode, and creates the grid manager, padding, spacing, paging listener and adapter. It
     * then opens a requested issue or reports the list as loaded, and asks the host for prices for
     * every loaded issue.
     */
    @Override
    public void showIssueDetails(IssueDetailsHolder issueDetailsHolder)
    {
        if (isAdded())
        {
            // A null holder or an empty issue list leaves the screen without a grid or adapter and
            // sends nothing to the host.
            if (issueDetailsHolder != null && issueDetailsHolder.getIssueList().size() > 0)
            {
                downloadingIds.addAll(issueDetailsHolder.getDownloadingArrayList());
                isGeoBasedGoldUser = issueDetailsHolder.isGeoBasedGoldUser();
                goldMessage = issueDetailsHolder.getGoldMessage();
                goldType = issueDetailsHolder.getGoldType();
                goldStatus = issueDetailsHolder.getGoldStatus();
                isFavourite = issueDetailsHolder.isFavourite();
                this.issues.addAll(issueDetailsHolder.getIssueList());
                this.issuePrices.addAll(issueDetailsHolder.getIssuePriceList());
                this.magazine = issueDetailsHolder.getMetaData();
                userDetails = issueDetailsHolder.getUserDetails();
                singlePurchasedIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
                subscribedIssueIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());

                // A geo-based gold user takes precedence over the banner. Otherwise the banner
                // shows only when the magazine's gold flag is "1", the gold status is "0" and no
                // library id is set.
                if (issueDetailsHolder.isGeoBasedGoldUser())
                    isGeoBasedGoldUser = true;
                else if (issueDetailsHolder.getMetaData().getMag_gold().equalsIgnoreCase("1") &&
                        issueDetailsHolder.getGoldStatus().equalsIgnoreCase("0") && issueDetailsHolder.getLibraryId().isEmpty())
                    showGoldBanner = true;

                // Two columns in portrait, three in landscape, matching onConfigurationChanged.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                }
                else
                {
                    layoutManager = new GridLayoutManager(getActivity(), 3);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // The metrics follow the current orientation, so width and height are swapped
                    // here to keep portrait terms. For example, a 1080x1920 screen in landscape
                    // reports a width of 1920, which becomes screenHeight, while screenWidth gets
                    // 1080.
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                }
                // Must run after the manager is created, because the lookup reads layoutManager's
                // span count.
                setupSpanSizeLookup();

                // Side padding is 5 dp when the screen_type resource is "3" and 6 dp otherwise;
                // GridSpacingDecoration uses the same resource test for its spacing.
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                    recyclerView.setPadding((int) AppUtils.scaleToDensity(5f, getActivity()), 0, (int) AppUtils.scaleToDensity(5f, getActivity()), 0);
                } else {
                    recyclerView.setPadding((int) AppUtils.scaleToDensity(6f, getActivity()), 0, (int) AppUtils.scaleToDensity(6f, getActivity()), 0);
                }

                recyclerView.setLayoutManager(layoutManager);

                // The decoration reads the banner flag and isPortrait on every layout pass.
                recyclerView.addItemDecoration(new GridSpacingDecoration());

                // Requests the next page once the last item becomes visible. It uses the publish
                // value of the last loaded issue as the key for that request.
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int count = IssueTabFragment.this.recyclerView.getChildCount();
                        int total = layoutManager.getItemCount();
                        // Fires when the first visible index plus the number of attached children
                        // reaches the item count. For example, with 20 items, first visible 14 and
                        // 6 children, 14 + 6 = 20 triggers a load. The loadingMore guard stops
                        // repeats until appendIssues clears it.
                        if (layoutManager.findFirstVisibleItemPosition() + count == total && !loadingMore && magazine != null && issues != null && issues.size() > 0)
                        {
                            String loadkey = "";
                            try {
                                loadkey = issues.get(issues.size() - 1).getEditionPublished();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stops paging when the last issue has no publish value, or when its
                            // value equals the magazine's first issue date, meaning the list
                            // already reaches the first issue.
                            if (loadkey.equals("") || magazine.getAnd_first_issue_date().equals(loadkey)) {
                                return;
                            }
                            // Set before the request so further scroll events are ignored until
                            // appendIssues arrives.
                            loadingMore = true;
                            IssueActivity issueActivity = (IssueActivity) getActivity();
                            if (issueActivity != null) {
                                issueActivity.showLoading();
                                issueActivity.loadIssues(null, magazine.getMag_cdn_ver(), loadkey, "");
                            }
                        }
                    }
                };

                // Wrapped in EndlessScrollListener together with the image loader, and that
                // wrapper receives the scroll events that reach the inner listener.
                EndlessScrollListener scrollListener = new EndlessScrollListener(imageLoader, true, true, onScrollListener);
                recyclerView.addOnScrollListener(scrollListener);

                // Created after isGeoBasedGoldUser has been set above, because the adapter
                // constructor reads that flag to grant gold access.
                adapter = new IssueAdapter(issueDetailsHolder);
                recyclerView.setAdapter(adapter);
                // An automatic open runs only when both a page number and an issue id were
                // supplied through the arguments.
                if (pageNo != null && !pageNo.isEmpty() && issueId != null && !issueId.isEmpty())
                {
                    final String page_no = pageNo;
                    final String issue_id = issueId;
                    new AsyncTask<String, String, Void>() {
                        @Override
                        protected Void doInBackground(String... strings) {
                            // Searches the list on a pool thread and hands the index, page number
                            // and issue id to onProgressUpdate on the main thread. page_no arrives
                            // as strings[0] and issue_id as strings[1].
                            publishProgress(findIssueIndex(issues, strings[1]), strings[0], strings[1]);
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            int index = -1;
                            if (values != null && values.length > 0) {
                                try {
                                    index = Integer.parseInt(values[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A match opens the issue through the host. No match, or an index
                                // that cannot be parsed, falls back to reporting the list as
                                // loaded, so the host always hears one of the two.
                                if (index != -1) {
                                    notifyHostOpenIssue(values[1], values[2], values[0]);
                                    // Cleared so the same request is not acted on again by this
                                    // fragment instance.
                                    issueId = "";
                                    pageNo = "";
                                } else {
                                    notifyHostIssuesLoaded();
                                }
                            } else {
                                notifyHostIssuesLoaded();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page_no, issue_id);
                }
                else
                {
                    notifyHostIssuesLoaded();
                }
                // Asks the host for prices for every loaded issue; pages loaded later request
                // their own ranges in appendIssues.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(this.issues.size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(this.issues);

                if (hostListener != null)
                {
                    hostListener.onPriceSelected(getPriceFromIdentifier);
                }
            }
        }
    }

    /**
     * Adds margins between grid cells so neighbouring columns get matching gutters. The first row
     * also gets extra space above and below it.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * 2 dp when the screen_type resource is "3" and 3 dp otherwise, converted to pixels once
         * when the decoration is created.
         */
        final int spacing;
        /**
         * Scratch value that each getItemOffsets call overwrites; it carries nothing between
         * calls.
         */
        int position;

        public GridSpacingDecoration() {
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                this.spacing = (int) AppUtils.scaleToDensity(2f, getActivity());
            } else {
                this.spacing = (int) AppUtils.scaleToDensity(3f, getActivity());
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With the banner on, every position after 0 is shifted down by one. This way the
            // banner at 0 and the top card at 1 both fall into the first-row rule, and issue cards
            // keep the same column parity as without a banner.
            if (showGoldBanner)
            {
                position = parent.getChildAdapterPosition(view);
                if (position > 0)
                {
                    position = position - 1;
                }
            }
            else
            {
                position = parent.getChildAdapterPosition(view);
            }
            // The first row gets 10 dp above and 5 dp below instead of the grid spacing.
            if (position == 0) {
                outRect.top = (int) AppUtils.scaleToDensity(10f, getActivity());
                outRect.bottom = (int) AppUtils.scaleToDensity(5f, getActivity());
            }
            else
            {
                outRect.bottom = outRect.top = spacing;
                if (isPortrait)
                {
                    // The top card fills row 0, so index 1 is the left column and index 2 the
                    // right. Odd indexes get a right margin and even ones a left margin, which
                    // puts spacing on both sides of the centre gutter.
                    if (position % 2 == 0)
                        outRect.left = spacing;
                    else
                        outRect.right = spacing;
                }
                else
                {
                    // With three columns, index 1 is the left column (right margin), index 2 the
                    // middle column (both sides), and index 3 the right column (left margin), so
                    // each gutter gets spacing from both neighbours.
                    if (position % 3 == 0)
                        outRect.left = spacing;
                    else if (position % 3 == 1)
                        outRect.right = spacing;
                    else
                        outRect.left = outRect.right = spacing;
                }
            }
        }
    }

    /**
     * Holds its own copies of the issue, price and ownership lists taken from the loader result.
     * It decides each row's kind from ownership and gold state, and remembers bound holders by
     * edition id so download events can repaint rows directly.
     */
    class IssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Edition id to the last holder bound for it; only top and owned-issue holders are stored.
         * Because RecyclerView reuses holders, the download methods below also check the visible
         * range before writing into a holder.
         */
        private ArrayMap<String, RecyclerView.ViewHolder> holderCache;
        private GetMagazineData magazine;
        private ArrayList<Issues> issues;
        /**
         * Ids of issues to show as owned: single purchases, subscribed issues and issues with an
         * empty price. A row becomes an owned row when its id is in this list, when gold access is
         * on, or when a library id is set.
         */
        private ArrayList<String> purchasedIds;
        /**
         * Issues whose price string is empty. They are shown as owned and use purchase type "5"
         * when opened.
         */
        private ArrayList<String> emptyPriceIds;
        private ArrayList<String> subscribedIds;
        private ArrayList<String> singlePurchasedIds;
        private ArrayList<SingleIssuePrice> issuePrices;
        private UserDetails userDetails;
        /**
         * Current download queue. It is replaced wholesale by updateDownloadList,
         * markDownloadComplete and showDownloadWaiting, and owned rows in it show the waiting
         * state.
         */
        private ArrayList<String> downloadingIds;
        private boolean isFavourite;
        /**
         * A non-empty library id switches every row to read-only mode without prices, and
         * updateDownloadProgress accepts any percentage report.
         */
        private final String libraryId;
        /**
         * Set for gold status "1" or "2", or for a geo-based gold user. Once true it is never
         * cleared here, and it makes every issue row an owned row.
         */
        private boolean hasGoldAccess;
        private String goldStatus = "0";
        private String goldMessage;
        private String goldType;

        /**
         * Copies the loader result into the adapter's lists and derives the ownership sets. Gold
         * status "1" and "2" grant access, "3" is stored without access, and any other status
         * grants access with status "1" only for a geo-based gold user.
         */
        IssueAdapter(IssueDetailsHolder issueDetailsHolder)
        {
            holderCache = new ArrayMap<>();
            issues = new ArrayList<>();
            purchasedIds = new ArrayList<>();
            emptyPriceIds = new ArrayList<>();
            subscribedIds = new ArrayList<>();
            singlePurchasedIds = new ArrayList<>();
            issuePrices = new ArrayList<>();
            downloadingIds = new ArrayList<>();
            magazine = issueDetailsHolder.getMetaData();
            issues.addAll(issueDetailsHolder.getIssueList());
            purchasedIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            purchasedIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            subscribedIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
            singlePurchasedIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
            issuePrices.addAll(issueDetailsHolder.getIssuePriceList());
            // The price list must line up index for index with the issue list and be no longer
            // than it, because an empty price at index i marks issue i as owned.
            for (int i = 0; i < issuePrices.size(); i++)
            {
                if (issuePrices.get(i).getPrice().isEmpty())
                {
                    purchasedIds.add(issues.get(i).getEditionId());
                    emptyPriceIds.add(issues.get(i).getEditionId());
                }
            }
            userDetails = issueDetailsHolder.getUserDetails();
            isFavourite = issueDetailsHolder.isFavourite();
            downloadingIds.addAll(issueDetailsHolder.getDownloadingArrayList());
            if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("1") || issueDetailsHolder.getGoldStatus().equalsIgnoreCase("2"))
            {
                hasGoldAccess = true;
                goldStatus = issueDetailsHolder.getGoldStatus();
            }
            else if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("3"))
            {
                goldStatus = "3";

            }
            else if (isGeoBasedGoldUser)
            {
                // Reached only when the loader's gold status is neither "1", "2" nor "3". It
                // relies on showIssueDetails having set the fragment's geo flag before creating
                // the adapter.
                hasGoldAccess = true;
                goldStatus = "1";
                isGeoBasedGoldUser = true;
            }
            // Fixed for the adapter's lifetime; library mode cannot change without building a new
            // adapter.
            libraryId = issueDetailsHolder.getLibraryId();
            goldMessage = issueDetailsHolder.getGoldMessage();
            goldType = issueDetailsHolder.getGoldType();
        }

        /**
         * Appends a page and marks newly loaded issues with empty prices as owned. Subscribed ids
         * from the page go into purchasedIds but not into subscribedIds.
         */
        public void appendIssues(ArrayList<Issues> issues, ArrayList<String> subscribedIssueArray, ArrayList<SingleIssuePrice> singleIssuePrices)
        {
            int previousIndex = this.issues.size();
            this.issues.addAll(issues);
            this.purchasedIds.addAll(subscribedIssueArray);
            this.issuePrices.addAll(singleIssuePrices);
            // i indexes the page's own lists, so the new prices and new issues must line up with
            // each other.
            for (int i = 0; i < singleIssuePrices.size(); i++)
            {
                if (singleIssuePrices.get(i).getPrice().isEmpty())
                {
                    purchasedIds.add(issues.get(i).getEditionId());
                    emptyPriceIds.add(issues.get(i).getEditionId());
                }
            }
            // The inserted range starts at the old size, so rows already on screen stay in place.
            if (adapter != null)
                adapter.notifyItemRangeInserted(previousIndex, this.issues.size());
        }

        /**
         * Replaces prices from startIndex up to but not including endIndex, reading the new list
         * from its start, and then redraws every row so the price buttons show the update.
         */
        public void updatePrices(ArrayList<SingleIssuePrice> singleIssuePrices, int startIndex, int endIndex)
        {
            int j = 0;
            for (int i = startIndex; i < endIndex; i++)
            {
                issuePrices.set(i, singleIssuePrices.get(j));
                j++;
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        /**
         * Repaints the favourite icon on the cached top-card holder, using the first issue's id as
         * the key. The top card must have been bound already.
         */
        public void setFavourite(boolean favourite)
        {
            this.isFavourite = favourite;
            TopIssueHolder topIssueHolder = (TopIssueHolder) holderCache.get(issues.get(0).getEditionId());
            if (favourite)
                topIssueHolder.favouriteIcon.setImageResource(R.drawable.favouriteselected);
            else
                topIssueHolder.favouriteIcon.setImageResource(R.drawable.favourite);
        }

        /**
         * Merges new purchases and user details. For gold status "1" or "2" it grants access and
         * status, and for "3" it stores the status. Either way it hides any banner or geo strip;
         * the item count then drops by one and every row is redrawn. Other statuses keep the
         * current gold state.
         */
        public void onPurchaseUpdated(PurchaseNotifyModel purchaseNotifyModel)
        {
            setFavourite(purchaseNotifyModel.isFavourite());
            purchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            purchasedIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            subscribedIds.addAll(purchaseNotifyModel.getSubscribedIssueList());
            singlePurchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            this.userDetails = purchaseNotifyModel.getUserDetails();
            // The span lookup reads the flags live, so the important part is clearing the flags
            // before notifyDataSetChanged.
            if (purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("1") || purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("2"))
            {
                hasGoldAccess = true;
                goldStatus = purchaseNotifyModel.getGoldStatus();
                if (showGoldBanner || isGeoBasedGoldUser)
                {
                    setupSpanSizeLookup();
                    showGoldBanner = false;
                    isGeoBasedGoldUser = false;
                }
            }
            else if (purchaseNotifyModel.getGoldStatus().equalsIgnoreCase("3"))
            {
                goldStatus = "3";
                if (showGoldBanner || isGeoBasedGoldUser)
                {
                    setupSpanSizeLookup();
                    showGoldBanner = false;
                    isGeoBasedGoldUser = false;
                }
            }
            // A full redraw is needed because row kinds and the item count may both have changed.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        public ArrayMap<String, RecyclerView.ViewHolder> getHolderCache()
        {
            return holderCache;
        }

        /**
         * Re-requests opening an issue for the edition after a non-final download report. New
         * users see a dialog instead, and library or geo mode does nothing. The type code comes
         * from gold status ("1" or "2"), then subscribed ("3"), single purchase ("4") or empty
         * price ("5"). userDetails must be set before this runs.
         */
        public void onIssuePurchaseClick(String editionId)
        {
            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                AppUtils.showNewUserDialog(getActivity());
            }
            else {
                // In library or geo mode, opening is left to the read controls, so a download
                // report triggers nothing here.
                if (!libraryId.isEmpty() || isGeoBasedGoldUser) {
                    return;
                }
                Issues issue = null;
                for (int i = 0; i < issues.size(); i++)
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issue = issues.get(i);
                        break;
                    }
                if (issue != null)
                {
                    // With gold access, any status other than "1" or "2" matches neither branch
                    // and no request is made.
                    if (hasGoldAccess)
                    {
                        if (goldStatus.equalsIgnoreCase("1"))
                        {
                            startIssuePurchase(issue, "1", userDetails.getUserID());
                            return;
                        }
                        else if (goldStatus.equalsIgnoreCase("2"))
                        {
                            startIssuePurchase(issue, "2", userDetails.getUserID());
                        }
                    } else if (subscribedIds.contains(issue.getEditionId()))
                    {
                        startIssuePurchase(issue, "3", userDetails.getUserID());
                        return;
                    } else if (singlePurchasedIds.contains(issue.getEditionId())) {
                        startIssuePurchase(issue, "4", userDetails.getUserID());
                        return;
                    } else if (emptyPriceIds.contains(issue.getEditionId())) {
                        startIssuePurchase(issue, "5", userDetails.getUserID());
                        return;
                    }
                }
            }
        }

        /**
         * Repaints the progress text and bar for one edition's row. It accepts a report only when
         * the row has been bound and either the edition is queued with a non-empty, non-zero
         * value, or a library id is set. Rows off screen keep the value stored on the issue for
         * their next bind.
         */
        public void updateDownloadProgress(String edition_id, String percentage)
        {
            if (holderCache.containsKey(edition_id) && ((downloadingIds.contains(edition_id) && !percentage.isEmpty() && !percentage.equals("0")) || !libraryId.isEmpty()))
            {
                // Starts at issues.size(), an index past the last issue, for the case where the
                // edition is not found.
                int position = issues.size();
                for (int i = 0; i < issues.size(); i++)
                    if (issues.get(i).getEditionId().equalsIgnoreCase(edition_id)) {
                        position = i;
                        issues.get(i).setDownnloadPercentage(percentage);
                        break;
                    }
                // Compares the issue's index in the list with the visible adapter range. If the
                // row is not visible, the cached holder may already show another issue, so nothing
                // is written.
                if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition())
                {
                    return;
                }
                //Bind top view
                if (position == 0) {
                    // Index 0 is always drawn by the top card, so its holder is cast to
                    // TopIssueHolder and any other index to PurchaseIssueHolder.
                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderCache.get(edition_id);
                    if (!percentage.equalsIgnoreCase("0") && !percentage.isEmpty()) {
                        if (percentage.equalsIgnoreCase("100")) {
                            topIssueHolder.readDownloadIcon.setVisibility(View.GONE);
                            topIssueHolder.readProgressBar.setVisibility(View.GONE);
                            topIssueHolder.readCompleteIcon.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                        } else {
                            // A value that is not a number leaves the progress at 0 rather than
                            // failing.
                            int progress = 0;
                            try {
                                progress = Integer.parseInt(percentage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Outside library mode the text reads as bold italic in-progress text
                            // and the bar moves. In library mode only the text changes, using the
                            // downloaded label.
                            if (libraryId.isEmpty()) {
                                topIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>" + progress + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                                topIssueHolder.readProgressBar.setProgress(progress);
                            } else {
                                topIssueHolder.downloadPercentage.setText(progress + "% " + getResources().getString(R.string.downloaded));
                            }
                        }
                    } else {
                        // A value of "0" or an empty one shows a zero state: the in-progress text
                        // at 0% outside library mode, or the not-downloaded label in library mode.
                        if (libraryId.isEmpty()) {
                            topIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            topIssueHolder.readProgressBar.setProgress(0);
                        } else {
                            topIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        }
                    }
                } else {
                    //Bind rest view
                    PurchaseIssueHolder purchaseIssueHolder = (PurchaseIssueHolder) holderCache.get(edition_id);
                    // Same rules as the top card, except that "100" in library mode changes only
                    // the text and leaves the icons as they are.
                    if (!percentage.equalsIgnoreCase("0") && !percentage.isEmpty()) {
                        if (percentage.equalsIgnoreCase("100")) {
                            if (libraryId.isEmpty()) {
                                purchaseIssueHolder.downloadIcon.setVisibility(View.GONE);
                                purchaseIssueHolder.progressBar.setVisibility(View.GONE);
                                purchaseIssueHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                                purchaseIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                            } else {
                                purchaseIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                            }
                        } else {
                            int progress = 0;
                            try {
                                progress = Integer.parseInt(percentage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (libraryId.isEmpty()) {
                                purchaseIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>" + progress + "% " + getResources().getString(R.string.downloading) + "</i></b>"));
                                purchaseIssueHolder.progressBar.setProgress(progress);
                            } else {
                                purchaseIssueHolder.downloadPercentage.setText(progress + "% " + getResources().getString(R.string.downloaded));
                            }
                        }
                    } else {
                        if (libraryId.isEmpty()) {
                            purchaseIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>0% " + getResources().getString(R.string.downloading) + "</i></b>"));
                            purchaseIssueHolder.progressBar.setProgress(0);
                        } else {
                            purchaseIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        }
                    }
                }
            }
        }

        /**
         * Stores "100" on the issue and, if the row is visible, swaps the download icon and bar
         * for the complete icon with the full-downloaded text.
         */
        public void setDownloadComplete(String editionId)
        {
            if (holderCache.containsKey(editionId))
            {
                int position = issues.size();
                for (int i = 0; i < issues.size(); i++)
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId))
                    {
                        position = i;
                        issues.get(i).setDownnloadPercentage("100");
                        break;
                    }
                if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition())
                {
                    return;
                }
                //Bind top view
                if (position == 0) {
                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderCache.get(editionId);
                    topIssueHolder.readDownloadIcon.setVisibility(View.GONE);
                    topIssueHolder.readProgressBar.setVisibility(View.GONE);
                    topIssueHolder.readCompleteIcon.setVisibility(View.VISIBLE);
                    topIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                } else {
                    //Bind rest view
                    PurchaseIssueHolder purchaseIssueHolder = (PurchaseIssueHolder) holderCache.get(editionId);
                    purchaseIssueHolder.downloadIcon.setVisibility(View.GONE);
                    purchaseIssueHolder.progressBar.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * Replaces the download queue, stores a non-empty, non-zero percentage on the issue, and
         * repaints a visible row with the plain download icon. An empty percentage repaints from
         * the stored value instead.
         */
        public void updateDownloadList(String editionId, String percent, ArrayList<String> updatedList)
        {
            // The queue is replaced even when the row has not been bound, so later binds use the
            // new list.
            downloadingIds.clear();
            downloadingIds.addAll(updatedList);
            if (holderCache.containsKey(editionId))
            {
                int position = issues.size();
                for (int i = 0; i < issues.size(); i++)
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId))
                    {
                        // An empty or "0" report does not overwrite the stored value, so progress
                        // already recorded is not lost.
                        if (!percent.isEmpty() && !percent.equals("0"))
                        {
                            issues.get(i).setDownnloadPercentage(percent);
                        }
                        position = i;
                        break;
                    }
                if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition())
                {
                    return;
                }
                //Bind top view
                if (position == 0)
                {
                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderCache.get(editionId);
                    // Without a new value, the stored percentage is shown. For example, a stored
                    // "40" gives a bar at 40 and the text "40% downloaded", while a stored "0" or
                    // a value that cannot be parsed shows the not-downloaded label.
                    if (percent == null || percent.isEmpty()) {
                        topIssueHolder.readDownloadIcon.setImageResource(R.drawable.download);
                        int progress = 0;
                        try {
                            progress = Integer.parseInt(issues.get(position).getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        topIssueHolder.readProgressBar.setProgress(progress);
                        if (progress == 0) {
                            topIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        } else {
                            topIssueHolder.downloadPercentage.setText(progress + "% " + getResources().getString(R.string.downloaded));
                        }
                    } else {
                        topIssueHolder.readDownloadIcon.setImageResource(R.drawable.download);
                        // A report of "0" reads as not downloaded; any other value is shown as
                        // given with the downloaded label.
                        if (percent.equalsIgnoreCase("0")) {
                            topIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        } else {
                            topIssueHolder.downloadPercentage.setText(percent + "% " + getResources().getString(R.string.downloaded));
                        }
                    }
                }
                else
                {
                    //Bind rest view
                    PurchaseIssueHolder purchaseIssueHolder = (PurchaseIssueHolder) holderCache.get(editionId);
                    if (percent == null || percent.isEmpty()) {
                        purchaseIssueHolder.downloadIcon.setImageResource(R.drawable.download);
                        int progress = 0;
                        try {
                            progress = Integer.parseInt(issues.get(position).getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        purchaseIssueHolder.progressBar.setProgress(progress);
                        if (progress == 0) {
                            purchaseIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        } else {
                            purchaseIssueHolder.downloadPercentage.setText(progress + "% " + getResources().getString(R.string.downloaded));
                        }
                    } else {
                        purchaseIssueHolder.downloadIcon.setImageResource(R.drawable.download);
                        if (percent.equalsIgnoreCase("0")) {
                            purchaseIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        } else {
                            purchaseIssueHolder.downloadPercentage.setText(percent + "% " + getResources().getString(R.string.downloaded));
                        }
                    }
                }
            }
        }

        /**
         * Replaces the queue first, so the completed edition is no longer listed as waiting when
         * its row is next bound.
         */
        public void markDownloadComplete(String editionId, ArrayList<String> updatedList)
        {
            downloadingIds.clear();
            downloadingIds.addAll(updatedList);
            setDownloadComplete(editionId);
        }

        /**
         * Replaces the queue and, for a bound row, shows the stop icon and the waiting text. There
         * is no visible-range check here.
         */
        public void showDownloadWaiting(String editionId, ArrayList<String> updatedList)
        {
            downloadingIds.clear();
            downloadingIds.addAll(updatedList);
            if (holderCache.containsKey(editionId))
            {
                // Decides top card versus owned card by comparing with the first issue's id rather
                // than by position.
                if (issues.get(0).getEditionId().equalsIgnoreCase(editionId))
                {
                    TopIssueHolder topIssueHolder = (TopIssueHolder) holderCache.get(editionId);
                    topIssueHolder.readDownloadIcon.setImageResource(R.drawable.downloadstop);
                    topIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                }
                else
                {
                    PurchaseIssueHolder purchaseIssueHolder = (PurchaseIssueHolder) holderCache.get(editionId);
                    purchaseIssueHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    purchaseIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                }
            }
        }

        public void setUserDetails(UserDetails userDetails)
        {
            this.userDetails = userDetails;
        }

        /**
         * Maps an adapter position to a row kind. In geo mode, row 0 is the strip, row 1 the top
         * card and every other row an owned card. With the banner, row 0 is the banner, row 1 the
         * top card, and row n shows issue n-1. Otherwise row n shows issue n and row 0 is the top
         * card.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (isGeoBasedGoldUser)
            {
                if (position == 0)
                    return viewTypeGeo;
                else if (position == 1)
                    return viewTypeTop;
                else
                    return viewTypePurchase;
            }
            else if (showGoldBanner)
            {
                // For example, with the banner and issues A, B and C there are four rows: 0 is the
                // banner, 1 the top card for A, 2 is B and 3 is C.
                Issues issue = null;
                if (position != 0)
                    issue = issues.get(position - 1);
                if (position == 0)
                    return viewTypeGold;
                else if (position == 1)
                    return viewTypeTop;
                else
                {
                    // An issue row is an owned card if gold access is on, if its id is in
                    // purchasedIds, or if a library id is set; otherwise it is a priced back-issue
                    // card.
                    if (hasGoldAccess || purchasedIds.contains(issue.getEditionId()) || !libraryId.isEmpty()) {
                        return viewTypePurchase;
                    } else {
                        return viewTypeIssue;
                    }
                }
            }
            else
            {
                // Position 0 is looked up too, though only rows after it are tested for ownership.
                Issues issue = issues.get(position);
                if (position == 0)
                    return viewTypeTop;
                else
                {
                    if (hasGoldAccess || purchasedIds.contains(issue.getEditionId()) || !libraryId.isEmpty()) {
                        return viewTypePurchase;
                    } else {
                        return viewTypeIssue;
                    }
                }
            }
        }

        /**
         * Each row kind has its own layout and holder class. Any type other than the four named
         * ones falls through to a priced back-issue card.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = null;
            if (viewType == viewTypeGold) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_gold_banner, parent, false);
                return new GoldBannerHolder(view);
            }
            else if (viewType == viewTypeGeo)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.geo_based_location_strip, parent, false);
                return new GeoStripHolder(view);
            }
            else if (viewType == viewTypeTop) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_top_item, parent, false);
                return new TopIssueHolder(view);
            }
            else if (viewType == viewTypePurchase) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new PurchaseIssueHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_item, parent, false);
                return new BackIssueHolder(view);
            }
        }

        /**
         * Binds by row kind. Issue rows convert the adapter position into an issue index by
         * removing the strip row. Owned and top holders are stored in holderCache under their
         * edition id for the download methods.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (getItemViewType(position) == viewTypeIssue) {
                // Priced cards occur only in banner mode or plain mode, so only the banner offset
                // applies here.
                if (showGoldBanner)
                    position = position - 1;
                BackIssueHolder backIssueHolder = (BackIssueHolder) holder;
                final Issues issue = issues.get(position);
                backIssueHolder.issueTitle.setText(issue.getEditionName());
                backIssueHolder.issueDescription.setText(issue.getEditionDescription());
                // Uses the same index as the issue, so issuePrices must line up with issues.
                backIssueHolder.priceButton.setText(issuePrices.get(position).getPrice());
                // Status "3" replaces the preview controls with the gold-lite layout. Nothing
                // resets them here for other statuses.
                if (goldStatus.equalsIgnoreCase("3"))
                {
                    backIssueHolder.previewLayout.setVisibility(View.GONE);
                    backIssueHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                }
                imageLoader.loadImage(issue.getHighRes(), backIssueHolder.issueImage);
                // The listeners capture the issue index, not the adapter position, so taps refer
                // to the right issue even with a banner row.
                final int finalPosition = position;
                backIssueHolder.issueDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onIssueTapped(finalPosition);
                    }
                });

                backIssueHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHostPurchase(issue.getEditionId(), finalPosition + "");
                    }
                });

                backIssueHolder.issueImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHostPurchase(issue.getEditionId(), finalPosition + "");
                    }
                });

                // A price identifier of "-1" hides the price button.
                if (issue.getEditionPriceIdentifier().equals("-1")) {
                    backIssueHolder.priceButton.setVisibility(View.GONE);
                } else {
                    backIssueHolder.priceButton.setVisibility(View.VISIBLE);
                }
                backIssueHolder.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // New users get a dialog. Otherwise a logged-in user, meaning a user id
                        // that is non-null, non-empty and not "0", sends the price tap to the
                        // host, and anyone else gets the login prompt.
                        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                notifyHostIssue(issuePrices.get(finalPosition).getPrice(), issue, issuePrices.get(finalPosition).isPaymentThroughGoogle());
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });
                backIssueHolder.goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHostPurchase(issue.getEditionId(), finalPosition + "");
                    }
                });
            } else if (getItemViewType(position) == viewTypePurchase) {

                // Owned cards also appear in geo mode, so both strip modes shift the position by
                // one.
                if (showGoldBanner || isGeoBasedGoldUser)
                    position = position - 1;

                PurchaseIssueHolder purchaseIssueHolder = (PurchaseIssueHolder) holder;
                final Issues issue = issues.get(position);
                purchaseIssueHolder.issueTitle.setText(issue.getEditionName());
                purchaseIssueHolder.issueDescription.setText(issue.getEditionDescription());

                // A queued edition shows the stop icon and waiting text, with the bar set from the
                // stored percentage; a value that cannot be parsed gives 0.
                if (downloadingIds.contains(issue.getEditionId())) {
                    purchaseIssueHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    purchaseIssueHolder.downloadIcon.setVisibility(View.VISIBLE);
                    purchaseIssueHolder.downloadIcon.setImageResource(R.drawable.downloadstop);
                    int progress = 0;
                    try {
                        progress = Integer.parseInt(issue.getDownloadPercentage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    purchaseIssueHolder.progressBar.setProgress(progress);
                    purchaseIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                } else {
                    // Not queued: "0" or empty shows the not-downloaded state, "100" shows the
                    // complete icon, and anything else shows "N% downloaded" with the bar at N.
                    if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                        purchaseIssueHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadIcon.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.progressBar.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadIcon.setImageResource(R.drawable.download);
                        purchaseIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                        purchaseIssueHolder.progressBar.setProgress(0);
                    } else if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                        purchaseIssueHolder.downloadIcon.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.progressBar.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                    } else {
                        int progress = 0;
                        try {
                            progress = Integer.parseInt(issue.getDownloadPercentage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        purchaseIssueHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        purchaseIssueHolder.downloadIcon.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.progressBar.setVisibility(View.VISIBLE);
                        purchaseIssueHolder.downloadIcon.setImageResource(R.drawable.download);
                        purchaseIssueHolder.downloadPercentage.setText(progress + "% " + getResources().getString(R.string.downloaded));
                        purchaseIssueHolder.progressBar.setProgress(progress);
                    }
                }

                imageLoader.loadImage(issue.getHighRes(), purchaseIssueHolder.issueImage);

                // Tapping the progress area opens the issue with a type code chosen in the same
                // order as onIssuePurchaseClick. New users see a dialog and logged-out users the
                // login prompt.
                purchaseIssueHolder.readProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                // Gold access with a status other than "1" or "2" sends nothing.
                                if (hasGoldAccess) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        startIssuePurchase(issue, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        startIssuePurchase(issue, "2", userDetails.getUserID());
                                    }
                                } else if (subscribedIds.contains(issue.getEditionId())) {
                                    startIssuePurchase(issue, "3", userDetails.getUserID());
                                } else if (singlePurchasedIds.contains(issue.getEditionId())) {
                                    startIssuePurchase(issue, "4", userDetails.getUserID());
                                } else if (emptyPriceIds.contains(issue.getEditionId())) {
                                    startIssuePurchase(issue, "5", userDetails.getUserID());
                                }
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });

                // Captured after the strip offset, so the dialog and the host see the issue index.
                final int finalPosition = position;

                purchaseIssueHolder.issueDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onIssueTapped(finalPosition);
                    }
                });

                purchaseIssueHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                notifyHostPurchase(issue.getEditionId(), finalPosition + "");
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });

                purchaseIssueHolder.issueImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                notifyHostPurchase(issue.getEditionId(), finalPosition + "");
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });
                // The last holder bound for an edition replaces any earlier one, so the cache
                // tracks the newest binding.
                holderCache.put(issue.getEditionId(), purchaseIssueHolder);
            } else if (getItemViewType(position) == viewTypeTop) {

                final TopIssueHolder topIssueHolder = (TopIssueHolder) holder;
                // The top card always shows the first issue, whatever the row position.
                Issues issue = issues.get(0);
                String edition = issue.getEditionName();
                // Builds "edition | language,country" and colours the edition part with one span
                // and the rest with another. For example, "Vol 7 | English,France" gets the first
                // colour on characters 0 to 5 and the second on the remainder.
                SpannableString editionName = new SpannableString(edition + " | " + magazine.getMagLanguage() + "," + magazine.getMagCountry());
                editionName.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, edition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editionName.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), edition.length(), editionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The same HTML text, with bold labels for the magazine and issue descriptions,
                // fills both the plain and the offer description views, so either layout can be
                // shown.
                String description = "<b>" + getResources().getString(R.string.magdescription) + ":</b><br/>" + magazine.getMag_description() + "<br/><b>" + getResources().getString(R.string.issuedescription) + ":</b><br/>" + issue.getEditionDescription();

                String notes = "";

                // Notes that are missing, empty or equal to the text "null" leave the offer text
                // empty, matching hasMagNotes.
                if (magazine.getMag_Notes() != null && !magazine.getMag_Notes().isEmpty() && !magazine.getMag_Notes().equalsIgnoreCase("null"))
                {
                    notes = magazine.getMag_Notes();
                }

                topIssueHolder.magazineTitle.setText(magazine.getMag_Name());
                topIssueHolder.editionName.setText(editionName);
                topIssueHolder.publisherName.setText(getActivity().getString(R.string.publishedby) + ": " + magazine.getPublisherName());
                topIssueHolder.magazineDescription.setText(Html.fromHtml(description));
                topIssueHolder.offerDescription.setText(Html.fromHtml(description));
                topIssueHolder.offerText.setText(notes + "");

                // Set before the visibility choice below, which may hide the button.
                topIssueHolder.singlePriceButton.setText(issuePrices.get(0).getPrice());
                // Library or geo mode shows only the description and read controls, with the
                // stored download state as text. The layout weight sum is 80 when the screen_type
                // resource is "2" and 100 when it is "3".
                if ((!libraryId.isEmpty()) || isGeoBasedGoldUser) {
                    topIssueHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                    topIssueHolder.previewLayout.setVisibility(View.GONE);
                    topIssueHolder.offerLayout.setVisibility(View.GONE);
                    topIssueHolder.subscribeButton.setVisibility(View.GONE);
                    topIssueHolder.readProgressLayout.setVisibility(View.GONE);
                    topIssueHolder.descriptionLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                    topIssueHolder.downloadPercentage.setVisibility(View.VISIBLE);
                    // "0" or empty reads as not downloaded; any other value is shown with the
                    // downloaded label.
                    if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                        topIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                    } else if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                        topIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                    } else {
                        topIssueHolder.downloadPercentage.setText(issue.getDownloadPercentage() + "% " + getResources().getString(R.string.downloaded));
                    }
                    // Other screen_type values leave the weight sum from the layout file.
                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
                    {
                        topIssueHolder.mainLayout.setWeightSum(80);
                    }
                    else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3"))
                    {
                        topIssueHolder.mainLayout.setWeightSum(100);
                    }
                } else {
                    // Owned top card. Subscription or gold access gives the plain read layout. A
                    // single purchase or an empty price also shows the subscribe button when one
                    // is available, and chooses between the offer and description layouts by
                    // whether notes exist. Download state is drawn after that.
                    if (purchasedIds.contains(issue.getEditionId()) || hasGoldAccess)
                    {
                        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
                            topIssueHolder.mainLayout.setWeightSum(80);
                        else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3"))
                            topIssueHolder.mainLayout.setWeightSum(100);
                        // Gold access lands here even when the issue is also a single purchase, so
                        // this branch must stay first.
                        if (subscribedIds.contains(issue.getEditionId()) || hasGoldAccess)
                        {
                            topIssueHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueHolder.previewLayout.setVisibility(View.GONE);
                            topIssueHolder.goldLiteLayout.setVisibility(View.GONE);
                            topIssueHolder.offerLayout.setVisibility(View.GONE);
                            topIssueHolder.subscribeButton.setVisibility(View.GONE);
                            topIssueHolder.descriptionLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentage.setVisibility(View.VISIBLE);
                            // In portrait the read button and percentage text get fixed weights:
                            // 60 and 60 when the screen_type resource is "3", otherwise 70 and 65.
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                                    topIssueHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 60));
                                    topIssueHolder.downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 60));
                                } else {
                                    topIssueHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 70));
                                    topIssueHolder.downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 65));
                                }
                            }
                        }
                        else if (singlePurchasedIds.contains(issue.getEditionId()))
                        {
                            // A single purchase still offers the subscription when the magazine
                            // has one available.
                            topIssueHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueHolder.previewLayout.setVisibility(View.GONE);
                            // With notes the offer layout replaces the plain description; without
                            // them the description stays.
                            if (hasMagNotes())
                            {
                                topIssueHolder.descriptionLayout.setVisibility(View.GONE);
                                topIssueHolder.offerLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                topIssueHolder.offerLayout.setVisibility(View.GONE);
                                topIssueHolder.descriptionLayout.setVisibility(View.VISIBLE);
                            }
                            // With no subscription on offer, the subscribe button is hidden and,
                            // in portrait, the read controls take the same fixed weights as the
                            // subscribed case.
                            if (isSubscriptionAvailable())
                            {
                                topIssueHolder.subscribeButton.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                topIssueHolder.subscribeButton.setVisibility(View.GONE);
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                {
                                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                                        topIssueHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 60));
                                        topIssueHolder.downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 60));
                                    } else {
                                        topIssueHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 70));
                                        topIssueHolder.downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 65));
                                    }
                                }
                            }
                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentage.setVisibility(View.VISIBLE);
                        }
                        else if (issuePrices.get(0).getPrice().isEmpty())
                        {
                            // Same layout as a single purchase. An empty price counts as owned
                            // even without a purchase record.
                            topIssueHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueHolder.previewLayout.setVisibility(View.GONE);
                            if (hasMagNotes())
                            {
                                topIssueHolder.descriptionLayout.setVisibility(View.GONE);
                                topIssueHolder.offerLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                topIssueHolder.offerLayout.setVisibility(View.GONE);
                                topIssueHolder.descriptionLayout.setVisibility(View.VISIBLE);
                            }
                            if (isSubscriptionAvailable())
                            {
                                topIssueHolder.subscribeButton.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                topIssueHolder.subscribeButton.setVisibility(View.GONE);
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                {
                                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                                        topIssueHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 60));
                                        topIssueHolder.downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 60));
                                    } else {
                                        topIssueHolder.readButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 70));
                                        topIssueHolder.downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 65));
                                    }
                                }
                            }
                            topIssueHolder.readLayout.setVisibility(View.VISIBLE);
                            topIssueHolder.downloadPercentage.setVisibility(View.VISIBLE);
                        }

                        // Download state for the owned top card follows the same rules as owned
                        // back-issue cards, using the read icon, complete icon and progress bar of
                        // the top layout.
                        if (downloadingIds.contains(issue.getEditionId())) {
                            topIssueHolder.readCompleteIcon.setVisibility(View.GONE);
                            topIssueHolder.readDownloadIcon.setVisibility(View.VISIBLE);
                            topIssueHolder.readDownloadIcon.setImageResource(R.drawable.downloadstop);
                            int progress = 0;
                            try {
                                progress = Integer.parseInt(issue.getDownloadPercentage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            topIssueHolder.readProgressBar.setProgress(progress);
                            topIssueHolder.downloadPercentage.setText(Html.fromHtml("<b><i>" + getResources().getString(R.string.waitingtodownload) + "</i></b>"));
                        } else {
                            // "0" or empty means not started, "100" means complete, and any other
                            // value shows its progress.
                            if (issue.getDownloadPercentage().equalsIgnoreCase("0") || issue.getDownloadPercentage().isEmpty()) {
                                topIssueHolder.readCompleteIcon.setVisibility(View.GONE);
                                topIssueHolder.readDownloadIcon.setVisibility(View.VISIBLE);
                                topIssueHolder.readProgressBar.setVisibility(View.VISIBLE);
                                topIssueHolder.readDownloadIcon.setImageResource(R.drawable.download);
                                topIssueHolder.downloadPercentage.setText(getResources().getString(R.string.notdownloaded));
                                topIssueHolder.readProgressBar.setProgress(0);
                            } else if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                                topIssueHolder.readDownloadIcon.setVisibility(View.GONE);
                                topIssueHolder.readCompleteIcon.setVisibility(View.VISIBLE);
                                topIssueHolder.readProgressBar.setVisibility(View.GONE);
                                topIssueHolder.downloadPercentage.setText("100% " + getResources().getString(R.string.downloaded));
                            } else {
                                int progress = 0;
                                try {
                                    progress = Integer.parseInt(issue.getDownloadPercentage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                topIssueHolder.readCompleteIcon.setVisibility(View.GONE);
                                topIssueHolder.readDownloadIcon.setVisibility(View.VISIBLE);
                                topIssueHolder.readProgressBar.setVisibility(View.VISIBLE);
                                topIssueHolder.readDownloadIcon.setImageResource(R.drawable.download);
                                topIssueHolder.downloadPercentage.setText(progress + "% " + getResources().getString(R.string.downloaded));
                                topIssueHolder.readProgressBar.setProgress(progress);
                            }
                        }
                    }
                    else
                    {
                        // Unowned top card: price and preview start visible. Status "3" swaps both
                        // for the gold-lite layout. Otherwise the preview subscribe button is
                        // hidden when no subscription exists, the price is hidden for identifier
                        // "-1", and notes decide between the offer and description layouts.
                        topIssueHolder.singlePriceButton.setVisibility(View.VISIBLE);
                        topIssueHolder.previewLayout.setVisibility(View.VISIBLE);
                        // The weight sum is set here too, because this branch shows the gold-lite
                        // layout instead of the price.
                        if (goldStatus.equalsIgnoreCase("3"))
                        {
                            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
                                topIssueHolder.mainLayout.setWeightSum(80);
                            else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3"))
                                topIssueHolder.mainLayout.setWeightSum(100);
                            topIssueHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            topIssueHolder.previewLayout.setVisibility(View.GONE);
                            topIssueHolder.goldLiteLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Only hides; nothing here makes the button visible again, so the
                            // layout file supplies the default.
                            if (!isSubscriptionAvailable())
                                topIssueHolder.previewSubscribeButton.setVisibility(View.GONE);
                            if (issues.get(0).getEditionPriceIdentifier().equals("-1"))
                                topIssueHolder.singlePriceButton.setVisibility(View.INVISIBLE);
                            if (hasMagNotes())
                            {
                                topIssueHolder.descriptionLayout.setVisibility(View.GONE);
                                topIssueHolder.offerLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                topIssueHolder.offerLayout.setVisibility(View.GONE);
                                topIssueHolder.descriptionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // Cached under the first issue's id, which is the key that setFavourite and the
                // download methods use for index 0.
                holderCache.put(issue.getEditionId(), topIssueHolder);
            }
        }

        /**
         * One extra row for the gold banner or geo strip; for example, 12 issues with a banner
         * give 13 rows.
         */
        @Override
        public int getItemCount()
        {
            if (showGoldBanner || isGeoBasedGoldUser)
                return issues.size() + 1;
            else
                return issues.size();
        }

        /**
         * Top-card views and their click handling. The listeners are attached once per holder and
         * read issues.get(0) and the adapter's state when tapped, so they stay correct after the
         * lists change.
         */
        class TopIssueHolder extends RecyclerView.ViewHolder
        {
            LinearLayout previewLayout, goldLiteLayout, readLayout, descriptionLayout, offerLayout, facebookLayout, twitterLayout, whatsappLayout, showMoreLayout, favouriteLayout;
            FrameLayout readProgressLayout, goldImageView;
            ProgressBar readProgressBar;
            ImageView readDownloadIcon, readCompleteIcon, issueImage, favouriteIcon;
            TextView magazineTitle, editionName, publisherName, downloadPercentage;
            AppCompatTextView magazineDescription, offerDescription, offerText;
            AppCompatButton subscribeButton, readButton, singlePriceButton, previewButton, previewSubscribeButton, goldLitePreviewButton,addGoldLiteButton;
            /**
             * Its weight sum and height are changed in onBindViewHolder and at the end of this
             * constructor.
             */
            final LinearLayout mainLayout;

            public TopIssueHolder(View itemView)
            {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_main_layout);
                previewLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_preview_layout);
                goldLiteLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_gold_lite_layout);
                readLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_issue_Read_layout);
                descriptionLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_magazine_description_layout);
                offerLayout = (LinearLayout) itemView.findViewById(R.id.tab_top_magazine_offer_layout);
                facebookLayout = (LinearLayout) itemView.findViewById(R.id.tab_facebook_layout);
                twitterLayout = (LinearLayout) itemView.findViewById(R.id.tab_twitter_layout);
                whatsappLayout = (LinearLayout) itemView.findViewById(R.id.tab_whatsapp_layout);
                showMoreLayout = (LinearLayout) itemView.findViewById(R.id.tab_showMore_layout);
                favouriteLayout = (LinearLayout) itemView.findViewById(R.id.tab_favourite_layout);
                readProgressLayout = (FrameLayout) itemView.findViewById(R.id.tab_top_issue_read_progress_layout);
                readProgressBar = (ProgressBar) itemView.findViewById(R.id.tab_top_issue_read_progressBar);
                readDownloadIcon = (ImageView) itemView.findViewById(R.id.tab_top_issue_read_download);
                readCompleteIcon = (ImageView) itemView.findViewById(R.id.tab_top_issue_read_complete);
                goldImageView = (FrameLayout) itemView.findViewById(R.id.tab_top_issue_gold_imageView);
                issueImage = (ImageView) itemView.findViewById(R.id.tab_top_issue_imageView);
                magazineTitle = (TextView) itemView.findViewById(R.id.tab_top_magazine_title);
                editionName = (TextView) itemView.findViewById(R.id.tab_top_editionName);
                publisherName = (TextView) itemView.findViewById(R.id.tab_top_publisherName);
                magazineDescription = (AppCompatTextView) itemView.findViewById(R.id.tab_top_magazineDescription);
                offerDescription = (AppCompatTextView) itemView.findViewById(R.id.tab_top_magazine_offer_magazineDescription);
                offerText = (AppCompatTextView) itemView.findViewById(R.id.tab_top_magazine_offer_offertextView);
                subscribeButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_read_layout_subscribe);
                readButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_read_readTextview);
                downloadPercentage = (TextView) itemView.findViewById(R.id.tab_top_download_percentage);
                singlePriceButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_view_single_price);
                previewButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_preview_textview);
                previewSubscribeButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_preview_subscribe);
                goldLitePreviewButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_gold_lite_preview_textview);
                addGoldLiteButton = (AppCompatButton) itemView.findViewById(R.id.tab_top_issue_gold_lite_add_gold_lite);

                // The button text is the gold-lite label with "+ " in front.
                addGoldLiteButton.setText("+ " +getResources().getString(R.string.evrorex_gold_lite_alert));
                // The cover is loaded once here rather than in onBindViewHolder, which works
                // because this holder always shows the first issue.
                imageLoader.loadImage(issues.get(0).getHighRes(), issueImage);
                // The gold marker shows only for a magazine whose gold flag is "1" outside library
                // mode.
                if (magazine.getMag_gold().equalsIgnoreCase("1") && libraryId.isEmpty()) {
                    goldImageView.setVisibility(View.VISIBLE);
                }

                singlePriceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                notifyHostIssue(issuePrices.get(0).getPrice(), issues.get(0), issuePrices.get(0).isPaymentThroughGoogle());
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });

                magazineDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onIssueTapped(0);
                    }
                });

                offerDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onIssueTapped(0);
                    }
                });

                issueImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For an issue the user can open (owned, free, gold status "1", or library
                        // mode), the cover tap needs a logged-in, non-new user. Any other issue
                        // sends the same request without those checks.
                        if (purchasedIds.contains(issues.get(0).getEditionId()) || issuePrices.get(0).getPrice().isEmpty() || goldStatus.equalsIgnoreCase("1") || !libraryId.isEmpty())
                        {
                            if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                                AppUtils.showNewUserDialog(getActivity());
                            } else {
                                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                    notifyHostPurchase(issues.get(0).getEditionId(), 0 + "");
                                } else {
                                    showLoginPrompt();
                                }
                            }
                        }
                        else
                        {
                            notifyHostPurchase(issues.get(0).getEditionId(), 0 + "");
                        }
                    }
                });

                // Looked up here because setFavourite and the favourite click read this field.
                favouriteIcon = (ImageView) itemView.findViewById(R.id.tab_favourite_imageView);
                // Only the selected state is set; otherwise the drawable from the layout is kept.
                if (isFavourite) {
                    favouriteIcon.setImageResource(R.drawable.favouriteselected);
                }

                favouriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A logged-in user sends the current favourite flag and uuid to the host.
                        // A user without a valid id gets the login prompt.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            notifyHostFavourite(isFavourite, userDetails.getUuID());
                        }
                        else
                        {
                            showLoginPrompt();
                        }
                    }
                });

                facebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share layouts all pass the first issue's cover and edition id; only
                        // the type number differs.
                        openIssuePage(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 1);
                    }
                });

                twitterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openIssuePage(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 2);
                    }
                });

                whatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openIssuePage(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 3);
                    }
                });

                showMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openIssuePage(issues.get(0).getHighRes(), issues.get(0).getEditionId(), 4);
                    }
                });

                previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHostPurchase(issues.get(0).getEditionId(), 0 + "");
                    }
                });

                goldLitePreviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHostPurchase(issues.get(0).getEditionId(), 0 + "");
                    }
                });

                previewSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview subscribe button and the main subscribe button both forward
                        // the magazine's version and gold flag through the same helper.
                        notifyHostDownload(magazine.getMag_cdn_ver(), magazine.getMag_gold(), issues.get(0).getEditionId());
                    }
                });

                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyHostDownload(magazine.getMag_cdn_ver(), magazine.getMag_gold(), issues.get(0).getEditionId());
                    }
                });

                addGoldLiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hostListener != null)
                        {
                            // Passes the current user details, which may be null, to the host's
                            // gold-lite dialog.
                            hostListener.showMagGoldLiteDialog(userDetails);
                        }
                    }
                });

                readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                notifyHostPurchase(issues.get(0).getEditionId(), 0 + "");
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });

                readProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showNewUserDialog(getActivity());
                        } else {
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                // The same type-code choice as onIssuePurchaseClick, applied to
                                // the first issue, after the new-user and login checks.
                                Issues issue = issues.get(0);
                                if (hasGoldAccess) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        startIssuePurchase(issue, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        startIssuePurchase(issue, "2", userDetails.getUserID());
                                    }
                                } else if (subscribedIds.contains(issue.getEditionId())) {
                                    startIssuePurchase(issue, "3", userDetails.getUserID());
                                } else if (singlePurchasedIds.contains(issue.getEditionId())) {
                                    startIssuePurchase(issue, "4", userDetails.getUserID());
                                } else if (emptyPriceIds.contains(issue.getEditionId())) {
                                    startIssuePurchase(issue, "5", userDetails.getUserID());
                                }
                            } else {
                                showLoginPrompt();
                            }
                        }
                    }
                });
                // Writes the fragment's portrait-oriented screen size, which the back-issue and
                // owned-issue holders then use for their card sizes. The top card's height is a
                // fraction of the long side.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                        // In portrait with a height of 1920 px, the card is 729 px when the
                        // screen_type resource is "2" (1920 × 0.38 = 729.6) and 652 px otherwise
                        // (1920 × 0.34).
                        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((screenHeight) * 0.38)));
                    } else {
                        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((screenHeight) * 0.34)));
                    }
                } else {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // In landscape the values are swapped back to portrait terms, so with a width
                    // of 1920 px the card is 864 px when the screen_type resource is "2" (× 0.45)
                    // and 691 px otherwise (× 0.36).
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                    if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((screenHeight) * 0.45)));
                    } else {
                        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((screenHeight) * 0.36)));
                    }
                }
            }
        }

        /**
         * Priced back-issue card views, sized once at creation.
         */
        class BackIssueHolder extends RecyclerView.ViewHolder
        {
            CardView cardView;
            LinearLayout mainLayout, goldLiteLayout;
            ImageView issueImage;
            TextView issueTitle;
            AppCompatTextView issueDescription;
            LinearLayout previewLayout;
            AppCompatButton priceButton, previewButton,goldLitePreviewButton;

            public BackIssueHolder(View itemView)
            {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.tab_back_issue_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_main_layout);
                goldLiteLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_gold_lite_layout);
                issueImage = (ImageView) itemView.findViewById(R.id.tab_back_issue_imageView);
                issueTitle = (TextView) itemView.findViewById(R.id.tab_back_issue_issue_title);
                issueDescription = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_issue_description);
                previewLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_issue_preview_layout);
                priceButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_preview_price_view);
                previewButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_preview_textView);
                goldLitePreviewButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_gold_lite_layout_preview_textView);

                // When the screen_type resource is "2", the card is a fixed 165 dp high with 7 dp
                // padding. Otherwise it is 19% of screenHeight with 1% of screenWidth as padding;
                // for example, 1920 and 1080 give 364 px and 10 px.
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    int height = (int) AppUtils.scaleToDensity(165f, getActivity());
                    int padding = (int) AppUtils.scaleToDensity(7f, getActivity());
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    cardView.setMinimumHeight(height);
                    mainLayout.setPadding(padding, padding, padding, padding);
                } else {
                    // Depends on screenHeight and screenWidth already being set by
                    // showIssueDetails or a top-card holder; a zero value would give a zero-height
                    // card.
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((screenHeight) * 0.19)));
                    cardView.setMinimumHeight((int) ((screenHeight) * 0.19));
                    mainLayout.setPadding((int) ((screenWidth) * 0.01), (int) ((screenWidth) * 0.01), (int) ((screenWidth) * 0.01), (int) ((screenWidth) * 0.01));
                }
            }
        }

        /**
         * Owned-issue card views, with library and geo layout changes and sizing applied once at
         * creation.
         */
        class PurchaseIssueHolder extends RecyclerView.ViewHolder
        {
            CardView cardView;
            LinearLayout mainLayout;
            FrameLayout readProgressLayout;
            ImageView issueImage, downloadIcon, downloadCompleteIcon;
            TextView issueTitle;
            ProgressBar progressBar;
            AppCompatButton readButton;
            AppCompatTextView issueDescription, downloadPercentage;

            public PurchaseIssueHolder(View itemView)
            {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                readProgressLayout = (FrameLayout) itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                issueImage = (ImageView) itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadIcon = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteIcon = (ImageView) itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                issueTitle = (TextView) itemView.findViewById(R.id.tab_back_purchase_issue_title);
                progressBar = (ProgressBar) itemView.findViewById(R.id.tab_back_issue_read_progressBar);
                readButton = (AppCompatButton) itemView.findViewById(R.id.tab_back_issue_read_textView);
                issueDescription = (AppCompatTextView) itemView.findViewById(R.id.tab_back_purchase_issue_description);
                downloadPercentage = (AppCompatTextView) itemView.findViewById(R.id.tab_back_issue_download_percentage);
                // In library or geo mode the progress area is hidden, and the read button and
                // percentage text each take a full-weight slot with centred text.
                if (!libraryId.isEmpty() || isGeoBasedGoldUser)
                {
                    readProgressLayout.setVisibility(View.GONE);
                    readButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    downloadPercentage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100));
                    downloadPercentage.setGravity(Gravity.CENTER);
                }

                // Same sizing rules as BackIssueHolder, so owned and priced cards line up in the
                // grid.
                if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    int height = (int) AppUtils.scaleToDensity(165f, getActivity());
                    int padding = (int) AppUtils.scaleToDensity(7f, getActivity());
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    cardView.setMinimumHeight(height);
                    mainLayout.setPadding(padding, padding, padding, padding);
                } else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((screenHeight) * 0.19)));
                    cardView.setMinimumHeight((int) ((screenHeight) * 0.19));
                    mainLayout.setPadding((int) ((screenWidth) * 0.01), (int) ((screenWidth) * 0.01), (int) ((screenWidth) * 0.01), (int) ((screenWidth) * 0.01));
                }
            }
        }

        /**
         * The geo strip's content comes entirely from its layout file; nothing is bound or clicked
         * here.
         */
        class GeoStripHolder extends RecyclerView.ViewHolder
        {
            public GeoStripHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Gold banner row. It shows the loader's message and chooses the action label by gold
         * type, and a tap goes to the host.
         */
        class GoldBannerHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout bannerLayout;
            private AppCompatTextView bannerText,goldTypeText;

            public GoldBannerHolder(View view)
            {
                super(view);
                bannerLayout = (LinearLayout) view.findViewById(R.id.issue_gold_banner_main_layout);
                bannerText = (AppCompatTextView) view.findViewById(R.id.mTxtGoldBanner);
                bannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                goldTypeText = (AppCompatTextView) view.findViewById(R.id.mTextGoldType);
                // A non-empty message is shown as HTML; otherwise a fixed string resource is used.
                if (goldMessage != null && !goldMessage.isEmpty())
                {
                    bannerText.setText(Html.fromHtml(goldMessage));
                }
                else
                {
                    bannerText.setText(getActivity().getResources().getString(R.string.article_lable1));
                }
                // A non-empty gold type other than "free_trial" shows the buy label. An empty type
                // or "free_trial" shows the try-for-free label.
                if (goldType != null && !goldType.isEmpty() && !goldType.equals("free_trial"))
                {
                    goldTypeText.setText(getResources().getString(R.string.buy_now_new));
                }
                else
                {
                    goldTypeText.setText(getActivity().getResources().getString(R.string.try_for_free));
                }
                bannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hostListener != null)
                            hostListener.onBannerTapped();
                    }
                });
            }
        }

        /**
         * Treats missing, empty or the literal text "null" as having no notes. The top card then
         * shows the description layout instead of the offer layout.
         */
        private boolean hasMagNotes()
        {
            return magazine.getMag_Notes() != null && !magazine.getMag_Notes().isEmpty() && !magazine.getMag_Notes().equalsIgnoreCase("null");
        }

        /**
         * Only the exact value "1", ignoring case, counts as available. The metadata must be set
         * and this value non-null.
         */
        private boolean isSubscriptionAvailable()
        {
            return magazine.getIsSubAvailable().equalsIgnoreCase("1");
        }

        /**
         * Applies a gold status from the host. "1" and "2" grant access and hide the banner, "3"
         * stores the status and hides the banner, and other values change nothing. Unlike
         * onPurchaseUpdated, it leaves the geo flag as it is.
         */
        public void updateGoldStatus(String goldStatus)
        {
            if (goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2"))
            {
                hasGoldAccess = true;
                this.goldStatus = goldStatus;
                showGoldBanner = false;
            }
            else if (goldStatus.equalsIgnoreCase("3"))
            {
                this.goldStatus = "3";
                showGoldBanner = false;
            }
            // The redraw removes the banner row and recomputes row kinds, so priced cards become
            // owned cards once access is granted.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
