/*
 * Shows a magazine's special issues as a grid of cards and keeps each card in step with purchase
 * and download state. Loading starts when the view is first created: IssueDetailsTask calls back
 * into onIssueDetailsLoaded, which builds the grid, the spacing decoration and the adapter, then
 * asks the host for prices. The host pushes later changes in through the public methods. These
 * cover prices, purchases, user details and download progress, and they edit both the fragment's
 * issue list and the adapter's own lists before redrawing any card held in the adapter's
 * boundHolders map. Taps on a card go back out to the host through IssueActionListener. The
 * context stored in onAttach must exist before onCreate runs. Updates that arrive before loading
 * finishes are dropped, because the adapter is still null.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.collection.SimpleArrayMap;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.listeners.IssueActionListener;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.IssueDetailsTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EndlessScrollListener;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;

public class SpecialIssueTabFragment extends Fragment implements IssueDetailsTask.IssueDetailsCallback {
    /**
     * The two adapter view types. Items the user does not own get the for-sale card; owned items,
     * or every item when the gold status is "1", get the purchased card with download controls.
     */
    private final int viewTypeBack = 0;
    private final int viewTypePurchased = 1;
    private RecyclerView recyclerView;
    private SpecialIssueTabFragment.SpecialIssueAdapter adapter;
    private ImageLoader imageLoader;
    private GridLayoutManager layoutManager;
    /**
     * Set in onIssueDetailsLoaded before the adapter exists. In landscape the display width and
     * height are read swapped, so these keep portrait-oriented values that the view holders use to
     * size cards.
     */
    private int screenWidth, screenHeight;
    private String magazineId = "";
    private View rootView;
    private Context context;
    /**
     * Stays false unless onCreate or onConfigurationChanged finds portrait; SpacingItemDecoration
     * reads it to choose the two- or three-column spacing rule.
     */
    private boolean isPortrait;
    private String goldType;
    private ArrayList<String> downloadingIds = new ArrayList<>();
    private ArrayList<String> purchasedIssueIds = new ArrayList<>();
    private ArrayList<SingleIssuePrice> issuePrices = new ArrayList<>();
    /**
     * The fragment's own copy of the loaded issues, in the same order as the adapter's list.
     * showIssueDetails indexes into it by adapter position, and the download callbacks write
     * percentages into it.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private UserDetails userDetails;
    /**
     * Assigned only when the attached context is an Activity, and cleared in onDetach; every
     * forwarding helper checks it for null, so taps after detach do nothing.
     */
    private IssueActionListener listener;

    /**
     * Stores the magazine id and gold type under the same keys that onCreate and
     * onSaveInstanceState use, so a recreated fragment reads them back the same way.
     */
    public static SpecialIssueTabFragment newInstance(String magazineId, String goldType) {
        SpecialIssueTabFragment fragment = new SpecialIssueTabFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("goldType", goldType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. When a restored bundle lacks the gold type it
        // becomes "0", while a missing argument leaves it null.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString("magazineId");
            goldType = savedInstanceState.getString("goldType", "0");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("magazineId");
            goldType = getArguments().getString("goldType");
        }
        // Reads the context stored by onAttach; the framework attaches a fragment before calling
        // onCreate, so this ordering is needed for the field to be set.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        // The adapter constructor replaces this loader with a new one, and the scroll listener
        // added in onIssueDetailsLoaded receives whichever instance is current at that moment.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the issues are fetched only once
        // per fragment instance. On reuse the cached view is removed from its old parent first,
        // because Android refuses to add a view that still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView = rootView.findViewById(R.id.issue_list_view);
            // No reference to the task is kept; its result arrives later in onIssueDetailsLoaded,
            // which needs recyclerView to have been found just above.
            new IssueDetailsTask(this, magazineId);
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go back under the keys onCreate looks for first.
        outState.putString("magazineId", magazineId);
        outState.putString("goldType", goldType);
    }

    /**
     * Runs only when the host handles configuration changes itself. It rebuilds the grid with 2
     * columns in portrait or 3 in landscape and tries to keep the first visible item in view. For
     * example, item 7 at the top in portrait is scrolled back to position 7 under the new
     * three-column manager. The layoutManager must already exist, so this assumes the issues have
     * been loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            layoutManager.scrollToPosition(0);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                layoutManager = new GridLayoutManager(context, 2);
            } else {
                isPortrait = false;
                layoutManager = new GridLayoutManager(context, 3);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Setting the adapter again makes every item lay out afresh, so the spacing decoration
            // re-reads the new isPortrait value. The screen sizes used for card heights are not
            // recomputed here.
            recyclerView.setAdapter(adapter);
            layoutManager.scrollToPosition(firstVisiblePosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for resources, preferences and image loading throughout the fragment
        // and adapter.
        if (context != null) {
            this.context = context;
        }
        // The host activity must implement IssueActionListener, or this cast throws
        // ClassCastException at attach time.
        if (context instanceof Activity) {
            listener = (IssueActionListener)this.context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Both trailing flags are always passed as true for actions raised from this tab.
     */
    private void onIssueAction(Issues issue, String operationCode, String userId) {
        if (listener != null) {
            listener.onIssueAction(issue, operationCode, userId, true, true);
        }
    }

    private void requestSignIn() {
        if (listener != null) {
            listener.onSignInRequired();
        }
    }

    private void onIssueOptionSelected(String price, Issues issue, boolean isPaymentThroughGoogle) {
        if(listener!=null) {
            listener.onIssueOptionSelected(price, issue, isPaymentThroughGoogle);
        }
    }

    /**
     * Ignored while the fragment is not added. The adapter's price list is replaced whole and
     * indexed by item position, so the new list must follow the same order as the issues.
     */
    public void updateIssuePrices(ArrayList<SingleIssuePrice> issuePrices) {
        if(isAdded()) {
            this.issuePrices.clear();
            this.issuePrices.addAll(issuePrices);
            if (adapter != null) {
                adapter.updatePrices(issuePrices);
            }
        }
    }

    /**
     * Acts only for editions whose purchased card has been bound at least once. The old percentage
     * is read before the new one is written, and that lets the completion notice fire once. For
     * example, a stored "40" followed by "100" marks the card complete and calls
     * onPurchaseComplete. A second "100" finds oldProgress already "100" and stops there. Any
     * value other than "100" refreshes the progress and forwards an open action for the edition.
     */
    public void onDownloadPercentage(String editionId, String downloadPercentage) {
        if(isAdded()) {
            if (adapter != null) {
                if (adapter.getBoundHolders().containsKey(editionId)) {
                    // Stays "-1" when the edition is not in the list, so a first "100" still
                    // counts as a change.
                    String oldProgress = "-1";
                    for (Issues issue : issues) {
                        if (issue.getEditionId().equalsIgnoreCase(editionId)) {
                            oldProgress = issue.getDownloadPercentage();
                            issue.setDownnloadPercentage(downloadPercentage);
                            break;
                        }
                    }
                    if (downloadPercentage.equalsIgnoreCase("100")) {
                        // "100" takes the completion path, which hides the download button and
                        // progress bar.
                        adapter.markDownloadComplete(editionId);
                    } else {
                        // The adapter ignores this unless the edition is in its own downloading
                        // list and the value is neither empty nor "0".
                        adapter.updateDownloadProgress(editionId, downloadPercentage);
                    }
                    if (!downloadPercentage.equalsIgnoreCase("100")) {
                        // Runs on every report below 100, and forwards the same operation code
                        // that a tap on the card's progress area would choose.
                        adapter.openIssueByEditionId(editionId);
                    } else if (downloadPercentage.equalsIgnoreCase("100") && !downloadPercentage.equalsIgnoreCase(oldProgress)) {
                        ((IssueActionListener) context).onPurchaseComplete();
                    }
                }
            }
        }
    }

    /**
     * Redraws progress only; the fragment's issue list is left alone here, and the adapter's
     * updateDownloadProgress writes the percentage into the adapter's own list.
     */
    public void onDownloadingProgress(String editionId, String downloadPercentage) {
        if(isAdded()) {
            if (adapter != null) {
                if (adapter.getBoundHolders().containsKey(editionId)) {   //update download progress
                    adapter.updateDownloadProgress(editionId, downloadPercentage);
                }
            }
        }
    }

    public void setWaitingToDownload(String editionId, ArrayList<String> downloadingIds) {
        if(isAdded()) {
            if (adapter != null) {
                // Appends to the fragment's list, while the adapter's markDownloadWaiting replaces
                // its list with the same ids.
                this.downloadingIds.addAll(downloadingIds);
                if (adapter.getBoundHolders().containsKey(editionId)) {
                    adapter.markDownloadWaiting(editionId, downloadingIds);
                }
            }
        }
    }

    /**
     * The adapter skips storing empty or "0" percentages, but the loop below writes whatever value
     * it was given into the fragment's list.
     */
    public void updateDownloadState(String editionId, String downloadPercentage, ArrayList<String> downloadingIds) {
        if(isAdded()) {
            if (adapter != null) {
                if (adapter.getBoundHolders().containsKey(editionId)) {
                    adapter.updateDownloadStatus(editionId, downloadPercentage, downloadingIds);
                    for (int i = 0; i < issues.size(); ++i) {
                        if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                            issues.get(i).setDownnloadPercentage(downloadPercentage);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The fragment's list is set to "100" even when no card for the edition has been bound yet, so
     * showIssueDetails and later callbacks see the finished state.
     */
    public void onDownloadComplete(String editionId, ArrayList<String> downloadingIds) {
        if(isAdded()) {
            if (adapter != null) {
                if (adapter.getBoundHolders().containsKey(editionId)) {
                    // Replaces the adapter's downloading ids and then marks the edition's card as
                    // fully downloaded.
                    adapter.setDownloadWaiting(editionId, downloadingIds);
                }
                for (int i = 0; i < issues.size(); ++i) {
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issues.get(i).setDownnloadPercentage("100");
                        break;
                    }
                }
            }
        }
    }

    /**
     * The new purchases join the adapter's owned ids, so getItemViewType switches those items to
     * the purchased card on the full refresh that follows.
     */
    public void onPurchaseNotified(PurchaseNotifyModel data) {
        if(isAdded()) {
            purchasedIssueIds.addAll(data.getSingleIssuePurchase());
            userDetails = data.getUserDetails();
            adapter.onPurchaseNotified(data);
        }
    }

    private void openPreview(String previewPath) {
        if (listener != null) {
            // The edition id is passed as the preview path, with an empty first argument and "1"
            // as the third.
            listener.onIssuePreview("", previewPath, "1");
        }
    }

    /**
     * Looks up the issue by the position captured when the card was bound. A position outside the
     * list throws inside the try, is logged, and leaves issue null, so nothing is shown.
     */
    private void showIssueDetails(int position) {
        if (listener != null) {
            Issues issue = null;
            try{
                issue = issues.get(position);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            if(issue!=null)
            listener.showIssueInfo("","",issue.getEditionName(),issue.getEditionDescription());
        }
    }

    /**
     * Ignored while not added; otherwise both the fragment and the adapter get the new details,
     * which the tap handlers use for their sign-in checks.
     */
    public void setUserDetails(UserDetails userDetails) {
        if(isAdded()) {
            this.userDetails = userDetails;
            if(adapter!=null)
                adapter.setUserDetails(userDetails);
        }
    }

    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder data) {
        // Stamps the fragment's gold type onto the loaded data before the adapter reads from it.
        data.setGoldType(goldType);
        issues.addAll(data.getSpecialIssueList());
        userDetails = data.getUserDetails();
        int orientation = context.getResources().getConfiguration().orientation;
        // Chooses 2 columns in portrait and 3 in landscape. In landscape the width and height are
        // swapped on purpose, so a 1080x1920 device stores screenWidth 1080 and screenHeight 1920
        // in either orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(context, 2);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            layoutManager = new GridLayoutManager(context, 3);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }
        // A screen type of "3" gets 5dp side padding on the list, and any other type gets 6dp.
        // This padding forms the outer margin that SpacingItemDecoration leaves out at the left
        // and right edges.
        if(getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            recyclerView.setPadding((int) AppUtils.scaleToDensity(5, context), 0, (int) AppUtils.scaleToDensity(5, context), 0);
        }
        else{
            recyclerView.setPadding((int) AppUtils.scaleToDensity(6, context), 0, (int) AppUtils.scaleToDensity(6, context), 0);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.addOnScrollListener(new EndlessScrollListener(imageLoader, true, true, null));
        // Created only after screenWidth and screenHeight are set, because the view holders size
        // their cards from those fields as they are built.
        adapter = new SpecialIssueTabFragment.SpecialIssueAdapter(data);
        recyclerView.setAdapter(adapter);
        if (listener != null) {
            // Asks the host to price the whole list: the range runs from 0 to the list size and is
            // flagged as special issues. The answer is expected back through updateIssuePrices.
            GetPriceFromIdentifier info = new GetPriceFromIdentifier();
            info.setStartPosition(0);
            info.setEndPosition(data.getSpecialIssueList().size());
            info.setSpecialIssue(true);
            info.setIssuesArrayList(data.getSpecialIssueList());
            listener.loadIssuePrices(info);
        }
    }

    /**
     * Spaces grid cards so that the gap between neighbouring columns is twice the spacing, while
     * the outermost columns get nothing on their outer edge and rely on the list padding.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration{
        int spacing;
        int itemPosition;

        public SpacingItemDecoration() {
            // Uses 2dp for screen type "3" and 3dp otherwise, scaled to pixels through
            // AppUtils.scaleToDensity.
            if(getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                this.spacing = (int) AppUtils.scaleToDensity(2, context);
            }
            else{
                this.spacing = (int) AppUtils.scaleToDensity(3, context);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition returns -1 for a view with no adapter position. In Java -1 %
            // 2 and -1 % 3 are both -1, so such a view falls into the branches that set only the
            // left spacing.
            itemPosition = parent.getChildAdapterPosition(view);
            outRect.top = spacing;
            outRect.bottom = spacing;
            // In the two-column grid, even positions form the left column and get right spacing,
            // and odd positions form the right column and get left spacing. With spacing 3, the
            // gap between the two cards is 6 pixels.
            if(isPortrait){
                if(itemPosition%2!=0) {
                    outRect.left = spacing;
                }
                else{
                    outRect.right = spacing;
                }
            }
            else{
                // In the three-column grid, column 0 gets only right spacing, column 1 gets both
                // sides, and column 2 gets only left spacing, so both inner gaps measure twice the
                // spacing.
                if(itemPosition%3==0) {
                    outRect.right = spacing;
                }
                else if(itemPosition%3==1){
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
                else{
                    outRect.left = spacing;
                }
            }
        }
    }

    /**
     * Keeps its own copies of the issue, price and ownership lists, taken from the loaded data.
     * Issues and prices are matched by index, so position i in one belongs with position i in the
     * other.
     */
    class SpecialIssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Issues> issues;
        /**
         * Maps an edition id to the purchased-card holder last bound for it. Only purchased cards
         * are stored, and the fragment's containsKey checks rely on that.
         */
        private SimpleArrayMap<String, RecyclerView.ViewHolder> boundHolders = new SimpleArrayMap<>();
        /**
         * Holds both purchased and free ids, and decides the view type. purchasedIssueIds and
         * freeIssueIds below keep the two groups apart, so a tap can pick operation code "4" or
         * "5".
         */
        private ArrayList<String> ownedIssueIds = new ArrayList<>();
        private ArrayList<SingleIssuePrice> prices = new ArrayList<>();
        private ArrayList<String> freeIssueIds = new ArrayList<>();
        private ArrayList<String> purchasedIssueIds = new ArrayList<>();
        private ArrayList<String> downloadingIds = new ArrayList<>();
        private UserDetails userDetails;
        private String goldStatus;

        public SpecialIssueAdapter(IssueDetailsHolder data) {
            if (this.issues == null) {
                this.issues = new ArrayList<>();
            }
            // Replaces the fragment's image loader with a new one that the adapter's bind code
            // uses from here on.
            imageLoader = new ImageLoader(context);
            this.issues.addAll(data.getSpecialIssueList());
            this.ownedIssueIds.addAll(data.getSingleIssuePurchasedList());
            this.purchasedIssueIds.addAll(data.getSingleIssuePurchasedList());
            this.prices.addAll(data.getSpecialIssuePriceList());
            this.downloadingIds.addAll(data.getDownloadingArrayList());
            this.userDetails = data.getUserDetails();
            this.goldStatus = data.getGoldStatus();
            // Treats an issue as free when its price string is empty. For example, prices ["1.99",
            // ""] put only the second issue's edition id into the owned and free lists. The price
            // list must be no longer than the issue list, since each price index is used to read
            // an issue.
            for(int i =0;i<prices.size();++i){
                if(prices.get(i).getPrice().isEmpty()){
                    ownedIssueIds.add(this.issues.get(i).getEditionId());
                    freeIssueIds.add(this.issues.get(i).getEditionId());
                }
            }
        }

        /**
         * Adds the new purchases to both the purchased and owned lists and then redraws
         * everything, so view types are worked out again.
         */
        public void onPurchaseNotified(PurchaseNotifyModel data) {
            purchasedIssueIds.addAll(data.getSingleIssuePurchase());
            ownedIssueIds.addAll(data.getSingleIssuePurchase());
            userDetails = data.getUserDetails();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            Issues issue = issues.get(position);
            // A gold status of "1" overrides ownership and shows every item as purchased;
            // goldStatus must be non-null for this check.
            if (ownedIssueIds.contains(issue.getEditionId()) || goldStatus.equals("1")) {
                return viewTypePurchased;
            } else {
                return viewTypeBack;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeBack) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_item, parent, false);
                return new BackIssueViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new PurchasedIssueViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The view type is worked out again here, so it must agree with the holder created for
            // the same position.
            if (getItemViewType(position) == viewTypeBack) {
                final BackIssueViewHolder backIssueViewHolder = (BackIssueViewHolder) holder;
                final Issues issue = issues.get(position);
                backIssueViewHolder.titleText.setText(issue.getEditionName());
                backIssueViewHolder.descriptionText.setText(issue.getEditionDescription());
                // The price text comes from the price at the same index, so this expects at least
                // as many prices as issues.
                backIssueViewHolder.priceButton.setText(prices.get(position).getPrice());
                imageLoader.loadImage(issue.getHighRes(), backIssueViewHolder.coverImage);

                backIssueViewHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueDetails(position);
                    }
                });
                backIssueViewHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(issue.getEditionId());
                    }
                });
                backIssueViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(issue.getEditionId());
                    }
                });
                // A user whose "isNewUser" preference is "1" is sent to AppUtils.handleNewUser.
                // Otherwise a signed-in user passes on the price, the issue and the payment flag,
                // and anyone else is asked to sign in.
                backIssueViewHolder.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UserPrefs.getInstance(context).getStringWithDefault("isNewUser", "0").equals("1")) {
                            // A user counts as signed in only when the id is non-null, non-empty
                            // and not "0"; the same test guards the purchased card's tap handlers.
                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                onIssueOptionSelected(prices.get(position).getPrice(), issue, prices.get(position).isPaymentThroughGoogle());
                            } else {
                                requestSignIn();
                            }
                        }
                        else{
                            AppUtils.handleNewUser(context);
                        }
                    }
                });
            } else {
                final PurchasedIssueViewHolder purchasedIssueViewHolder = (PurchasedIssueViewHolder) holder;
                final Issues issue = issues.get(position);
                purchasedIssueViewHolder.titleText.setText(issue.getEditionName());
                purchasedIssueViewHolder.descriptionText.setText(issue.getEditionDescription());
                // The purchased card has three display states: queued for download, partly or
                // fully downloaded, and not downloaded. Queued items show the stop icon and the
                // waiting text.
                if (downloadingIds.contains(issue.getEditionId())) {
                    purchasedIssueViewHolder.downloadCompleteImage.setVisibility(View.GONE);
                    purchasedIssueViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    purchasedIssueViewHolder.downloadButton.setImageResource(R.drawable.downloadstop);
                    int progress = 0;
                    try{
                        // A percentage that is not a number is logged and shown as 0.
                        progress = Integer.parseInt(issue.getDownloadPercentage());
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    purchasedIssueViewHolder.downloadProgress.setProgress(progress);
                    purchasedIssueViewHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
                }
                else if (!issue.getDownloadPercentage().equalsIgnoreCase("0") && !issue.getDownloadPercentage().isEmpty()) {
                    if (issue.getDownloadPercentage().equalsIgnoreCase("100")) {
                        purchasedIssueViewHolder.downloadButton.setVisibility(View.GONE);
                        purchasedIssueViewHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                        purchasedIssueViewHolder.downloadProgress.setVisibility(View.GONE);
                        purchasedIssueViewHolder.downloadPercentageText.setText("100% " + getResources().getString(R.string.downloaded));
                    } else {
                        String percentageString = issue.getDownloadPercentage();
                        int percentage = 0;
                        try{
                            percentage = Integer.parseInt(percentageString);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        purchasedIssueViewHolder.downloadCompleteImage.setVisibility(View.GONE);
                        purchasedIssueViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        purchasedIssueViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        purchasedIssueViewHolder.downloadButton.setImageResource(R.drawable.download);
                        purchasedIssueViewHolder.downloadPercentageText.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                        purchasedIssueViewHolder.downloadProgress.setProgress(percentage);
                    }
                } else {
                    purchasedIssueViewHolder.downloadCompleteImage.setVisibility(View.GONE);
                    purchasedIssueViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    purchasedIssueViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    purchasedIssueViewHolder.downloadButton.setImageResource(R.drawable.download);
                    purchasedIssueViewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                    purchasedIssueViewHolder.downloadProgress.setProgress(0);
                }
                imageLoader.loadImage(issue.getHighRes(), purchasedIssueViewHolder.coverImage);
                purchasedIssueViewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For a signed-in user the operation code is chosen in order: "1" under
                        // gold status, then "4" for a bought issue, then "5" for a free one. An
                        // owned item that is neither bought nor free raises no action.
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            if (goldStatus.equals("1")) {
                                onIssueAction(issue, "1", userDetails.getUserID());
                            } else if (purchasedIssueIds.contains(issue.getEditionId())) {
                                onIssueAction(issue, "4", userDetails.getUserID());
                            } else if (freeIssueIds.contains(issue.getEditionId())) {
                                onIssueAction(issue, "5", userDetails.getUserID());
                            }
                        } else {
                            requestSignIn();
                        }
                    }
                });
                purchasedIssueViewHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIssueDetails(position);
                    }
                });
                purchasedIssueViewHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            openPreview(issue.getEditionId());
                        } else {
                            requestSignIn();
                        }
                    }
                });
                purchasedIssueViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            openPreview(issue.getEditionId());
                        } else {
                            requestSignIn();
                        }
                    }
                });
                // Registers the holder under its edition id, so the fragment's download callbacks
                // can find and redraw it without a full refresh.
                boundHolders.put(issue.getEditionId(), purchasedIssueViewHolder);
            }
        }

        public SimpleArrayMap<String, RecyclerView.ViewHolder> getBoundHolders() {
            return boundHolders;
        }

        /**
         * Replaces prices by position and redraws the whole list, so price buttons pick up the new
         * strings.
         */
        public void updatePrices(ArrayList<SingleIssuePrice> prices) {
            this.prices.clear();
            this.prices.addAll(prices);
            adapter.notifyDataSetChanged();
        }

        /**
         * Chooses the operation code the same way as a tap on the card's progress area, but
         * without the sign-in check, so it uses the stored user's id directly.
         */
        public void openIssueByEditionId(String editionId) {
            Issues issue = null;
            for (int i = 0; i < issues.size(); ++i) {
                if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                    issue = issues.get(i);
                    break;
                }
            }
            if (issue != null) {
                if (goldStatus.equals("1")) {
                    onIssueAction(issue,"1",userDetails.getUserID());
                }
                else if(purchasedIssueIds.contains(issue.getEditionId())){
                    onIssueAction(issue,"4",userDetails.getUserID());
                }
                else if(freeIssueIds.contains(issue.getEditionId())){
                    onIssueAction(issue,"5",userDetails.getUserID());
                }
            }
        }

        /**
         * Replaces the downloading ids first, then stores the new percentage unless it is empty or
         * "0". The card is redrawn only while its position is on screen.
         */
        public void updateDownloadStatus(String editionId, String downloadPercentage, ArrayList<String> downloadingIds) {
            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);
            if (boundHolders.containsKey(editionId)) {
                int i = 0;
                for (i = 0; i < issues.size(); ++i) {
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        if(!downloadPercentage.isEmpty() && !downloadPercentage.equals("0")) {
                            issues.get(i).setDownnloadPercentage(downloadPercentage);
                        }
                        break;
                    }
                }
                // When the edition is not found, i ends equal to the list size, which lies past
                // the last visible position, so no card is touched.
                if (i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
                    SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder purchasedIssueViewHolder = null;
                    // A non-empty value changes only the icon and text in this branch. An empty
                    // value falls back to the stored percentage and also moves the progress bar.
                    if (downloadPercentage != null && !downloadPercentage.isEmpty()) {
                        purchasedIssueViewHolder = (SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder) boundHolders.get(editionId);
                        purchasedIssueViewHolder.downloadButton.setImageResource(R.drawable.download);
                        if(downloadPercentage.equalsIgnoreCase("0")){
                            purchasedIssueViewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                        }
                        else {
                            purchasedIssueViewHolder.downloadPercentageText.setText(downloadPercentage + "% "+ getResources().getString(R.string.downloaded));
                        }
                    } else {
                        purchasedIssueViewHolder = (SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder) boundHolders.get(editionId);
                        purchasedIssueViewHolder.downloadButton.setImageResource(R.drawable.download);
                        int percentage = 0;
                        try{
                            percentage = Integer.parseInt(issues.get(i).getDownloadPercentage());
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        purchasedIssueViewHolder.downloadProgress.setProgress(percentage);
                        if(percentage==0){
                            purchasedIssueViewHolder.downloadPercentageText.setText(getResources().getString(R.string.notdownloaded));
                        }
                        else {
                            purchasedIssueViewHolder.downloadPercentageText.setText(percentage + "% " + getResources().getString(R.string.downloaded));
                        }
                    }
                }
            }
        }

        /**
         * Replaces the downloading ids and then shows the edition as fully downloaded.
         */
        public void setDownloadWaiting(String editionId, ArrayList<String> downloadingIds) {
            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);
            markDownloadComplete(editionId);
        }

        /**
         * Records "100" even when the card is off screen, so the next bind shows the completed
         * state.
         */
        public void markDownloadComplete(String editionId) {
            if (boundHolders.containsKey(editionId)) {
                int i = 0;
                for (i = 0; i < issues.size(); ++i) {
                    if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                        issues.get(i).setDownnloadPercentage("100");
                        break;
                    }
                }
                if (i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
                    SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder purchasedIssueViewHolder = (SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder) boundHolders.get(editionId);
                    purchasedIssueViewHolder.downloadButton.setVisibility(View.GONE);
                    purchasedIssueViewHolder.downloadProgress.setVisibility(View.GONE);
                    purchasedIssueViewHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                    purchasedIssueViewHolder.downloadPercentageText.setText("100% "+getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * Unlike the other update methods, this one skips the on-screen position check and redraws
         * the registered holder directly.
         */
        public void markDownloadWaiting(String editionId, ArrayList<String> downloadingIds) {
            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);
            if (boundHolders.containsKey(editionId)) {
                SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder purchasedIssueViewHolder = (SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder) boundHolders.get(editionId);
                purchasedIssueViewHolder.downloadButton.setImageResource(R.drawable.downloadstop);
                purchasedIssueViewHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
            }
        }

        /**
         * Acts only while the edition is in the downloading list and the value is neither empty
         * nor "0". Then "100" switches to the completed view, and any other value, such as "45",
         * fills the bar to 45 and shows "45% " followed by the downloading text in bold italics.
         */
        public void updateDownloadProgress(String editionId, String downloadPercentage) {
            if (boundHolders.containsKey(editionId)) {
                if(downloadingIds.contains(editionId)) {
                    if(!downloadPercentage.isEmpty() && !downloadPercentage.equals("0")) {
                        int i = 0;
                        for (i = 0; i < issues.size(); ++i) {
                            if (issues.get(i).getEditionId().equalsIgnoreCase(editionId)) {
                                issues.get(i).setDownnloadPercentage(downloadPercentage);
                                break;
                            }
                        }
                        if (i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
                            SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder purchasedIssueViewHolder = (SpecialIssueTabFragment.SpecialIssueAdapter.PurchasedIssueViewHolder) boundHolders.get(editionId);
                            if(downloadPercentage.equalsIgnoreCase("0") || downloadPercentage.isEmpty()){
                                purchasedIssueViewHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>0% "+ getResources().getString(R.string.downloading)+"</i></b>"));
                                purchasedIssueViewHolder.downloadProgress.setProgress(0);
                            }
                            else {
                                if (downloadPercentage.equalsIgnoreCase("100")) {
                                    purchasedIssueViewHolder.downloadButton.setVisibility(View.GONE);
                                    purchasedIssueViewHolder.downloadProgress.setVisibility(View.GONE);
                                    purchasedIssueViewHolder.downloadCompleteImage.setVisibility(View.VISIBLE);
                                    purchasedIssueViewHolder.downloadPercentageText.setText("100% "+getResources().getString(R.string.downloaded));
                                    purchasedIssueViewHolder.downloadProgress.setProgress(100);
                                } else {
                                    int percentage = 0;
                                    try{
                                        percentage = Integer.parseInt(downloadPercentage);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    purchasedIssueViewHolder.downloadPercentageText.setText(Html.fromHtml("<b><i>"+percentage + "% "+ getResources().getString(R.string.downloading)+"</i></b>"));
                                    purchasedIssueViewHolder.downloadProgress.setProgress(percentage);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }

        /**
         * Only stores the details; cards already bound use them on their next tap because the tap
         * handlers read this field when they fire.
         */
        public void setUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        /**
         * Holds the owned-issue card with its read button, download icon, progress bar and
         * percentage text. The constructor fixes the card height and padding from the fragment's
         * screen sizes.
         */
        class PurchasedIssueViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            LinearLayout mainLayout;
            ImageView coverImage;
            ImageView downloadCompleteImage;
            TextView titleText;
            AppCompatTextView descriptionText;
            AppCompatButton readButton;
            AppCompatTextView downloadPercentageText;
            ProgressBar downloadProgress;
            FrameLayout progressLayout;
            ImageView downloadButton;//download button

            public PurchasedIssueViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                progressLayout = itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                coverImage = itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                downloadCompleteImage = itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                downloadButton = itemView.findViewById(R.id.tab_back_issue_read_download);
                titleText = itemView.findViewById(R.id.tab_back_purchase_issue_title);
                descriptionText = itemView.findViewById(R.id.tab_back_purchase_issue_description);
                readButton = itemView.findViewById(R.id.tab_back_issue_read_textView);
                downloadPercentageText = itemView.findViewById(R.id.tab_back_issue_download_percentage);
                downloadProgress = itemView.findViewById(R.id.tab_back_issue_read_progressBar);
                // Screen type "2" makes the card 20% of screenHeight tall with 1.5% of screenWidth
                // as padding; other types use 19% and 1%. With 1920 by 1080, that is 384 pixels
                // and 16 pixels for type "2".
                if(getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.2)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.20));
                    mainLayout.setPadding((int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015));
                }
                else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.19)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.19));
                    mainLayout.setPadding((int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01));
                }
            }
        }

        /**
         * Holds the for-sale card with its preview and price buttons. It applies the same height
         * and padding rule as the purchased card, so both card types come out the same size in the
         * grid.
         */
        class BackIssueViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            LinearLayout mainLayout;
            ImageView coverImage;
            TextView titleText;
            TextView descriptionText;
            AppCompatButton previewButton;
            AppCompatButton priceButton;

            public BackIssueViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.tab_back_issue_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_issue_main_layout);
                coverImage = itemView.findViewById(R.id.tab_back_issue_imageView);
                titleText = itemView.findViewById(R.id.tab_back_issue_issue_title);
                descriptionText = itemView.findViewById(R.id.tab_back_issue_issue_description);
                previewButton = itemView.findViewById(R.id.tab_back_issue_preview_textView);
                priceButton = itemView.findViewById(R.id.tab_back_issue_preview_price_view);
                if(getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.2)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.20));
                    mainLayout.setPadding((int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015), (int) (screenWidth * 0.015));
                }
                else {
                    cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.19)));
                    cardView.setMinimumHeight((int) (screenHeight * 0.19));
                    mainLayout.setPadding((int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01), (int) (screenWidth * 0.01));
                }
            }
        }
    }
}
