/*
 * Shows a magazine's special issues as a vertical list of cards and passes user actions to the
 * hosting activity. Each card uses either a priced preview layout or an owned layout with download
 * controls. The view is inflated once, and an IssueDetailsTask is started with this fragment as
 * its callback. showIssueDetails then fills the list, builds the inner adapter inside an
 * IssueListAdapter, and asks the activity for prices. After that the activity pushes prices,
 * purchases, user details and download progress back through the public update methods, and each
 * of them returns early when the fragment is not added. The nested adapter keeps its own copies of
 * the issues, ownership sets and downloading ids. It also keeps a map from edition id to bound
 * purchase holder, which the progress methods use to repaint single rows in place.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.collection.SimpleArrayMap;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.talvarex.evrorex.adapters.IssueListAdapter;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.SharingProperty;
import com.talvarex.evrorex.models.SingleIssuePrice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.IssueDetailsTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.EndlessScrollListener;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;

/**
 * The hosting activity must implement IssueActionListener, because every action the list can
 * trigger goes through that listener. An action is dropped whenever the listener is null.
 */
public class SpecialIssueMobileFragment extends Fragment implements IssueDetailsTask.IssueDetailsCallback {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Inner adapter that holds all row state. The RecyclerView shows wrapperAdapter, not this one,
     * so full refreshes are sent to the wrapper.
     */
    private IssueAdapter adapter;
    private IssueListAdapter wrapperAdapter;
    /**
     * Stays empty until it is read from saved state or arguments in onCreate; it is handed to
     * IssueDetailsTask when the view is first built.
     */
    private String magazineId = "";
    /**
     * Captured once, when the view is first built, and used by both view holders to size cards
     * relative to the screen.
     */
    private int screenWidth, screenHeight;
    private ArrayList<String> specialIssueIds = new ArrayList<>();
    /**
     * Latest purchased ids and prices pushed by the activity are kept here, while the adapter
     * receives the same data and uses its own copies.
     */
    private ArrayList<String> singleIssuePurchases = new ArrayList<>();
    private ArrayList<SingleIssuePrice> issuePrices=new ArrayList<>();
    /**
     * The fragment's own list of special issues. The adapter keeps a separate list, so download
     * percentages are written into both by edition id.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private ImageLoader imageLoader;
    private String goldType;
    private IssueActionListener listener;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int viewTypePreview = 1;
    private final int viewTypePurchase = 2;
    /**
     * Kept across view recreation so the list, its adapter and its data survive; see onCreateView.
     */
    private View rootView;
    /**
     * The adapter keeps its own user details, which its click handlers read; this copy is updated
     * by setUserDetails and onPurchaseNotified.
     */
    private UserDetails userDetails;

    public SpecialIssueMobileFragment() {
    }

    /**
     * Stores both ids in the arguments bundle, where onCreate reads them when there is no saved
     * state.
     */
    public static SpecialIssueMobileFragment newInstance(String magazineId, String goldType) {
        SpecialIssueMobileFragment fragment = new SpecialIssueMobileFragment();
        Bundle args = new Bundle();
        args.putString("magazineId", magazineId);
        args.putString("goldType", goldType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments. On restore, a missing or null gold type
        // falls back to "0"; the arguments path has no default.
        if(savedInstanceState!=null){
            magazineId=savedInstanceState.getString("magazineId");
            goldType=savedInstanceState.getString("goldType","0");
        } else if (getArguments() != null) {
            magazineId = getArguments().getString("magazineId");
            goldType = getArguments().getString("goldType");
        }
        // Created before any view exists because the adapter's cover images and the scroll
        // listener both use this loader.
        imageLoader=new ImageLoader(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("magazineId",magazineId);
        outState.putString("goldType",goldType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view, the layout manager, the screen size and the data request are made only on the
        // first call, and later calls return the same view. A view can have only one parent, so a
        // reused view is first removed from its old container; adding it again with a parent still
        // attached would throw.
        if(rootView==null) {
            rootView=inflater.inflate(R.layout.fragment_issue, container, false);
            recyclerView=rootView.findViewById(R.id.issue_list_view);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // The task is given this fragment as its IssueDetailsCallback, and showIssueDetails is
            // the method of that interface this fragment implements.
            new IssueDetailsTask(this, magazineId);
        }else if(rootView.getParent()!=null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException if the activity does not implement
            // IssueActionListener, so that is a precondition for hosting this fragment.
            listener = (IssueActionListener) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the listener cleared, every listener-based helper does nothing from here on, since
        // each checks for null first.
        listener = null;
    }

    /**
     * Shows the name and description of the row at position through the listener, with empty
     * strings as the first two arguments. A position outside the list is caught, and nothing is
     * shown.
     */
    private void openIssueAt(int position) {
        if (listener != null) {
            Issues issue;
            try {
                issue = issues.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                issue = null;
            }
            if (issue != null) {
                listener.showDescription("", "",
                        issue.getEditionName(),issue.getEditionDescription());
            }
        }
    }

    /**
     * Ignored while the fragment is not added. Otherwise the details are stored and passed on, so
     * the adapter's click handlers see the new user id.
     */
    public void setUserDetails(UserDetails userDetails){
        if(!isAdded()){
            return;
        }
        this.userDetails=userDetails;
        if(adapter!=null){
            adapter.setUserDetails(userDetails);
        }
    }

    /**
     * Runs only for a non-null holder with at least one special issue; an empty list leaves the
     * screen as it was. It copies the issues, wires the RecyclerView with side padding, a spacing
     * decoration and the image loader's scroll listener, and installs the adapter inside
     * IssueListAdapter. It then asks the activity to fetch prices for the whole list with the
     * special-issue flag set.
     */
    @Override
    public void showIssueDetails(IssueDetailsHolder single) {
        if(!isAdded()){
            return;
        }
        if(single!=null && single.getSpecialIssueList().size()>0){
            single.setGoldType(goldType);
            issues.clear();
            issues.addAll(single.getSpecialIssueList());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            // 8 dp is converted to pixels for the current screen density and applied on the left
            // and right only, so the top and bottom gaps come from SpacingItemDecoration.
            recyclerView.setPadding((int) AppUtils.scaleToDensity(8f,getActivity()),0,(int) AppUtils.scaleToDensity(8f,getActivity()),0);
            recyclerView.addItemDecoration(new SpacingItemDecoration());
            recyclerView.addOnScrollListener(new EndlessScrollListener(imageLoader,true,true,null));
            adapter = new IssueAdapter(single);
            wrapperAdapter=new IssueListAdapter(adapter);
            recyclerView.setAdapter(wrapperAdapter);
            SharingProperty sharingProperty = single.getSharingProperty();
            if (sharingProperty != null) {
                if (sharingProperty.getPageNo() != null && !sharingProperty.getPageNo().isEmpty() &&
                        sharingProperty.getIssueId() != null && !sharingProperty.getIssueId().isEmpty()) {
                    String pageNo=sharingProperty.getPageNo();
                    String issueId=sharingProperty.getIssueId();
                }
            }
            // Prices later pushed in through setIssuePrices replace the list that the adapter took
            // from the holder.
            if(listener!=null){
                GetPriceFromIdentifier getPriceFromIdentifier=new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                // The end position equals the list size, so the range covers every special issue;
                // for three issues it runs from 0 to 3.
                getPriceFromIdentifier.setEndPosition(single.getSpecialIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(true);
                getPriceFromIdentifier.setIssuesArrayList(single.getSpecialIssueList());
                listener.fetchPrices(getPriceFromIdentifier);
            }
        }
    }
    /**
     * Forwards a download request. The type argument is one of the codes chosen by the purchase
     * row's click handler or by onIssueClicked.
     */
    private void startIssueAction(Issues issue,String type,String userId){
        if(listener!=null){
            listener.downloadIssue(issue,type,userId,true,true);
        }
    }

    /**
     * Sends a purchase request with the displayed price and the row's payment-through-Google flag.
     */
    private void handleIssueAction(String price, Issues m, boolean isFromPlayStore) {
        if(listener!=null){
            listener.purchaseIssue(price,m,isFromPlayStore);
        }
    }
    /**
     * Called by each click handler whose logged-in check fails.
     */
    private void requestLogin(){
        if(listener!=null){
            listener.showLogin();
        }
    }
    /**
     * Ignored while the fragment is not added. Otherwise the list is copied here and handed to the
     * adapter, which refreshes every row.
     */
    public void setIssuePrices(ArrayList<SingleIssuePrice> prices) {
        if(!isAdded()){
            return;
        }
        issuePrices.clear();
        issuePrices.addAll(prices);
        if(adapter!=null){
            adapter.applyPrices(prices);
        }
    }
    /**
     * Keeps the purchased ids and user details on the fragment and lets the adapter add the ids to
     * its ownership sets, which can turn preview rows into purchase rows on the next bind.
     */
    public void onPurchaseNotified(PurchaseNotifyModel purchaseNotifyModel) {
        if(!isAdded()){
            return;
        }
        singleIssuePurchases.clear();
        singleIssuePurchases.addAll(purchaseNotifyModel.getSingleIssuePurchase());
        userDetails=purchaseNotifyModel.getUserDetails();
        if(adapter!=null){
            adapter.applyPurchase(purchaseNotifyModel);
        }
    }
    /**
     * Handles a progress tick for one edition and acts only when that edition has a bound purchase
     * holder. It stores the new percentage on the fragment's issue and remembers the old value in
     * downloadedString, which stays "-1" when the edition is not in the list or percent is empty.
     * A value of "100" marks the row as downloaded and tells the activity; any other value
     * repaints the progress. For example, a stored "40" followed by "100" notifies once, while a
     * second "100" finds "100" already stored and stays silent.
     */
    public void updateDownloadPercent(String editionId, String percent) {
        if(!isAdded()){
            return;
        }
        if(adapter!=null && adapter.getViewHolders().containsKey(editionId)){
            String downloadedString="-1";
            for(Issues issue:issues){
                if(issue.getEditionId().equalsIgnoreCase(editionId)){
                    if(percent!=null && !percent.isEmpty()) {
                        downloadedString = issue.getDownloadPercentage();
                        issue.setDownnloadPercentage(percent);
                    }
                    break;
                }
            }
            // Completion is detected only by the exact string "100", compared ignoring case.
            if(percent.equalsIgnoreCase("100")){
                adapter.markDownloaded(editionId);
            }else {
                adapter.applyProgress(editionId, percent);
            }
            if(!percent.equalsIgnoreCase("100")) {
                // Each tick below 100 runs the adapter's click path again. When one of its
                // conditions matches, this re-issues downloadIssue with that issue's type code.
                adapter.onIssueClicked(editionId);
            }else{
                // Notify only when the issue was not already complete before this update
                if(percent.equalsIgnoreCase("100") && !percent.equalsIgnoreCase(downloadedString)) {
                    IssueActionListener listener = (IssueActionListener) getActivity();
                    listener.onDownloadCompleted();
                }
            }
        }
    }

    /**
     * Acts only on rows with a bound purchase holder, and applyProgress further requires the
     * edition to be in the adapter's downloading list.
     */
    public void updateProgressPercent(String editionId, String percent) {
        if(!isAdded()){
            return;
        }
        if(adapter!=null && adapter.getViewHolders().containsKey(editionId)) {
            adapter.applyProgress(editionId, percent);
        }
    }

    /**
     * Shows the queued state for one edition and replaces the adapter's downloading ids with the
     * given list.
     */
    public void onDownloadWaiting(String editionId, ArrayList<String> downloadingIds) {
        if(!isAdded()){
            return;
        }
        if(adapter!=null && adapter.getViewHolders().containsKey(editionId)){
            adapter.markWaiting(editionId,downloadingIds);
        }
    }

    /**
     * The adapter stores the percent on its own copy only when it is not "0", while the loop below
     * also stores "0" on the fragment's copy. The two lists can therefore hold different values
     * for the same edition.
     */
    public void onDownloadStatus(String editionId, String percent, ArrayList<String> downloadingIds) {
        if(!isAdded()){
            return;
        }
        if(adapter!=null && adapter.getViewHolders().containsKey(editionId)){
            adapter.applyDownloadStatus(editionId,percent,downloadingIds);
            for(int i=0;i<issues.size();i++){
                if(issues.get(i).getEditionId().equalsIgnoreCase(editionId)){
                    if(percent!=null && !percent.isEmpty()) {
                        issues.get(i).setDownnloadPercentage(percent);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Unlike the other updates, this sets the fragment's copy to "100" whether or not a holder is
     * bound; the adapter repaints only when a holder exists.
     */
    public void onDownloadFinished(String editionId, ArrayList<String> downloadingIds) {
        if(!isAdded()){
            return;
        }
        if(adapter!=null){
            if(adapter.getViewHolders().containsKey(editionId)){
                adapter.applyDownloadFinished(editionId,downloadingIds);
            }
            for(int i=0;i<issues.size();i++){
                if(issues.get(i).getEditionId().equalsIgnoreCase(editionId)){
                    issues.get(i).setDownnloadPercentage("100");
                    break;
                }
            }
        }
    }

    /**
     * Opens the reader for an edition, with an empty first argument and "1" as the third. Preview
     * taps use it, and so do read and cover taps on purchase rows.
     */
    private void openIssueBuy(String editionId) {
            if(listener!=null){
                listener.openReader("", editionId, "1");
            }
    }


    /**
     * Adapter with two row types chosen by ownership. It registers each bound purchase holder in
     * viewHolders under its edition id, so the progress methods can reach one row directly instead
     * of rebinding the whole list.
     */
    class IssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Only purchase holders are put here. Preview rows are never registered, so progress
         * updates never reach them.
         */
        private SimpleArrayMap<String, RecyclerView.ViewHolder> viewHolders = new SimpleArrayMap<>();
        private ArrayList<Issues> issues = new ArrayList<>();
        private UserDetails userDetails;
        /**
         * ownedIds decides the row layout: it holds the purchased ids plus the ids whose price is
         * empty, and applyPurchase adds more. purchasedIds and priceEmptyIds stay separate because
         * they lead to different type codes when a download starts.
         */
        private ArrayList<String> ownedIds = new ArrayList<>();
        private ArrayList<String> purchasedIds = new ArrayList<>();
        /**
         * Taken from the holder. The value "1" gives every row the purchase layout and makes every
         * download use type "1".
         */
        private String goldStatus;
        private ArrayList<SingleIssuePrice> prices=new ArrayList<>();
        private ArrayList<String> priceEmptyIds =new ArrayList<>();
        /**
         * Replaced wholesale by every status, waiting and finished update. It gates applyProgress
         * and the queued look in onBindViewHolder.
         */
        private ArrayList<String> downloadingIds = new ArrayList<>();
        /**
         * Assumes the price list lines up with the issue list by index, since price i marks issue
         * i as free. For prices ["1.99", ""] and issues [A, B], only B joins ownedIds and
         * priceEmptyIds and so gets the purchase layout.
         */
        IssueAdapter(IssueDetailsHolder single) {
            issues.addAll(single.getSpecialIssueList());
            ownedIds.addAll(single.getSingleIssuePurchasedList());
            purchasedIds.addAll(single.getSingleIssuePurchasedList());
            prices.addAll(single.getSpecialIssuePriceList());
            downloadingIds.addAll(single.getDownloadingArrayList());
            userDetails=single.getUserDetails();
            goldStatus=single.getGoldStatus();
            // Issues without a price count as owned
            for(int i=0;i<prices.size();i++){
                if(prices.get(i).getPrice().isEmpty()){
                    ownedIds.add(issues.get(i).getEditionId());
                    priceEmptyIds.add(issues.get(i).getEditionId());
                }
            }
        }
        /**
         * Only the displayed prices change; ownedIds and priceEmptyIds keep what the constructor
         * derived. The refresh goes to the wrapper because that is the adapter attached to the
         * RecyclerView.
         */
        public void applyPrices(ArrayList<SingleIssuePrice> prices) {
            this.prices.clear();
            this.prices.addAll(prices);
            wrapperAdapter.notifyDataSetChanged();
        }
        public SimpleArrayMap<String, RecyclerView.ViewHolder> getViewHolders(){
            return viewHolders;
        }

        /**
         * Finds the issue by edition id, ignoring case, then uses the first matching type code in
         * this order: gold status "1", purchased, then free. An issue that matches none is left
         * alone. userDetails must be non-null here, because its user id is read without a check.
         */
        public void onIssueClicked(String editionId){
            Issues issue=null;
            for(int i=0;i<issues.size();i++){
                if(issues.get(i).getEditionId().equalsIgnoreCase(editionId)){
                    issue=issues.get(i);
                    break;
                }
            }
            if(issue!=null){
                if(goldStatus.equals("1")){
                    startIssueAction(issue,"1",userDetails.getUserID());
                }else if(purchasedIds.contains(issue.getEditionId())){
                    startIssueAction(issue,"4",userDetails.getUserID());
                }else if(priceEmptyIds.contains(issue.getEditionId())){
                    startIssueAction(issue, "5", userDetails.getUserID());
                }
            }
        }
        /**
         * Replaces the downloading ids, then repaints the status of a bound, visible row. A
         * non-empty percent sets the text directly, with "0" shown as not downloaded, and leaves
         * the bar unchanged. A null or empty percent falls back to the stored percentage, parsed
         * with 0 on failure, and also sets the bar.
         */
        public void applyDownloadStatus(String editionId, String percent, ArrayList<String> downoadingIds) {
            downloadingIds.clear();
            downloadingIds.addAll(downoadingIds);
            if(viewHolders.containsKey(editionId)){
                int i=0;
                // After the loop, i is the matched row index, or issues.size() when no edition
                // matches.
                for(i=0;i<issues.size();i++){
                    if(issues.get(i).getEditionId().equalsIgnoreCase(editionId)){
                        if(percent!=null && !percent.isEmpty() && !percent.equals("0")) {
                            issues.get(i).setDownnloadPercentage(percent);
                        }
                        break;
                    }
                }
                // Only refresh holders that are currently on screen
                if(i>=layoutManager.findFirstVisibleItemPosition() && i<=layoutManager.findLastVisibleItemPosition()) {
                    if(percent!=null && !percent.isEmpty()){
                        PurchaseViewHolder viewHolder=(PurchaseViewHolder) viewHolders.get(editionId);
                            viewHolder.downloadButton.setImageResource(R.drawable.download);

                        if (percent.equalsIgnoreCase("0")) {
                            viewHolder.percentageText.setText(getResources().getString(R.string.notdownloaded));
                        }else {
                            viewHolder.percentageText.setText(percent + "%" + " " + getResources().getString(R.string.downloaded));
                        }
                    }else{
                        PurchaseViewHolder viewHolder=(PurchaseViewHolder) viewHolders.get(editionId);
                        viewHolder.downloadButton.setImageResource(R.drawable.download);
                        int downloadted=0;
                        try{
                            // A stored "62" shows 62% downloaded and fills the bar to 62. A
                            // non-numeric value leaves 0, which is shown as not downloaded.
                            downloadted=Integer.parseInt(issues.get(i).getDownloadPercentage());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        viewHolder.progressBar.setProgress(downloadted);
                        if(downloadted==0){
                            viewHolder.percentageText.setText(getResources().getString(R.string.notdownloaded));
                        }else {
                            viewHolder.percentageText.setText(downloadted + "%" + " " + getResources().getString(R.string.downloaded));
                        }
                    }
                }
            }
        }
        /**
         * Takes the new downloading ids first, then paints the row as complete.
         */
        public void applyDownloadFinished(String editionId, ArrayList<String> downloadingIds) {
            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);
            markDownloaded(editionId);
        }

        /**
         * Stores "100" on the adapter's copy. For a visible row it then swaps the download button
         * and bar for the complete icon and label.
         */
        public void markDownloaded(String editionId) {
            if(viewHolders.containsKey(editionId)){
                int i=0;
                for(i=0;i<issues.size();i++){
                    if(issues.get(i).getEditionId().equalsIgnoreCase(editionId)){
                        issues.get(i).setDownnloadPercentage("100");
                        break;
                    }
                }
                if(i>=layoutManager.findFirstVisibleItemPosition() && i<=layoutManager.findLastVisibleItemPosition()) {
                    PurchaseViewHolder viewHolder=(PurchaseViewHolder) viewHolders.get(editionId);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                    viewHolder.percentageText.setText("100%" + " " + getResources().getString(R.string.downloaded));
                }
            }
        }

        /**
         * Unlike the other repaint methods, this does not check visibility. It sets the stop icon
         * and a bold italic waiting label on whichever holder is mapped to the edition.
         */
        public void markWaiting(String editionId,ArrayList<String> downloadingIds) {
            this.downloadingIds.clear();
            this.downloadingIds.addAll(downloadingIds);
            if(viewHolders.containsKey(editionId)) {
                PurchaseViewHolder viewHolder = (PurchaseViewHolder) viewHolders.get(editionId);
                viewHolder.downloadButton.setImageResource(R.drawable.downloadstop);
                viewHolder.percentageText.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
            }
        }

        /**
         * Acts only for a bound edition that is in the downloading list, and skips empty or "0"
         * ticks, so a row is never moved back to zero here. A tick of "100" shows the complete
         * state. Any other value is parsed and shown as a bold italic downloading label with the
         * bar at that value: "37" gives 37% and a bar at 37, and an unparsable value shows 0.
         */
        public void applyProgress(String editionId, String percent) {
            if(viewHolders.containsKey(editionId) && downloadingIds.contains(editionId)){
                if(!percent.isEmpty() && !percent.equals("0")){
                    int i=0;
                    for(i=0;i<issues.size();i++){
                        if(issues.get(i).getEditionId().equalsIgnoreCase(editionId)){
                            issues.get(i).setDownnloadPercentage(percent);
                            break;
                        }
                    }
                    if(i>=layoutManager.findFirstVisibleItemPosition() && i<=layoutManager.findLastVisibleItemPosition()) {
                        PurchaseViewHolder viewHolder=(PurchaseViewHolder) viewHolders.get(editionId);
                        if(percent.equalsIgnoreCase("0") || percent.isEmpty()){
                            viewHolder.percentageText.setText(Html.fromHtml("<b><i>"+ "0%" + " "+getResources().getString(R.string.downloading)+"</i></b>"));
                            viewHolder.progressBar.setProgress(0);
                        }
                        else if(percent.equalsIgnoreCase("100")) {
                            viewHolder.downloadButton.setVisibility(View.GONE);
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                            viewHolder.percentageText.setText("100%" + " " + getResources().getString(R.string.downloaded));
                            viewHolder.progressBar.setProgress(100);
                        }else {
                            int downlaodint=0;
                            try{
                                downlaodint=Integer.parseInt(percent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            viewHolder.percentageText.setText(Html.fromHtml("<b><i>"+downlaodint + "%" + " "+getResources().getString(R.string.downloading)+"</i></b>"));
                            viewHolder.progressBar.setProgress(downlaodint);
                        }
                    }
                }
            }
        }
        /**
         * Appends the new ids to both sets, so an id can appear twice; membership checks work the
         * same. The full refresh lets getItemViewType move newly bought rows to the purchase
         * layout.
         */
        public void applyPurchase(PurchaseNotifyModel purchaseNotifyModel) {
            purchasedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            ownedIds.addAll(purchaseNotifyModel.getSingleIssuePurchase());
            userDetails=purchaseNotifyModel.getUserDetails();
            if(wrapperAdapter!=null){
                wrapperAdapter.notifyDataSetChanged();
            }
        }

        /**
         * onBindViewHolder calls this again, so binding follows the current ownership sets and
         * gold status rather than the type the holder was created for.
         */
        @Override
        public int getItemViewType(int position) {
            Issues u = issues.get(position);
            // Owned issues and gold members get the purchase layout
            if (ownedIds.contains(u.getEditionId()) || goldStatus.equals("1")) {
                return viewTypePurchase;
            } else {
                return viewTypePreview;
            }
        }

        /**
         * Preview rows use the mobile back-issue layout and purchase rows use the tab purchase
         * layout, matching the two holder classes below.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypePurchase) {
                View itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.issue_tab_back_purchase_item, parent, false);
                return new PurchaseViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.issue_mobile_back_item, parent, false);
                return new PreviewViewHolder(itemView);
            }
        }

        /**
         * Click listeners capture the position and the issue at bind time and are replaced each
         * time a recycled holder is bound again.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == viewTypePreview) {
                PreviewViewHolder previewHolder = (PreviewViewHolder) holder;
                final Issues u = issues.get(position);
                previewHolder.titleView.setText(u.getEditionName());
                previewHolder.descriptionView.setText(u.getEditionDescription());
                // Requires prices to have an entry for every position; the price text and the
                // purchase click both read the same index.
                previewHolder.priceButton.setText(prices.get(position).getPrice());
                // Covers load from the high-resolution address through the shared loader, which
                // the scroll listener also receives.
                imageLoader.loadImage(u.getHighRes(),previewHolder.coverImage);
                previewHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            openIssueAt(position);
                    }
                });
                previewHolder.previewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            openIssueBuy(u.getEditionId());
                    }
                });
                previewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            openIssueBuy(u.getEditionId());
                    }
                });
                previewHolder.priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the isNewUser preference, defaulting to "0". A value of "1" goes
                        // to the new-user purchase flow before any login check.
                        String userId = UserPrefs.getInstance(getActivity()).getStringWithDefault("isNewUser", "0");
                        if (userId.equals("1")) {
                            AppUtils.handleNewUserPurchase(getActivity());
                        } else {
                            // A logged-in user is one with a non-null, non-empty user id other
                            // than "0". The same test guards the purchase row's taps.
                            if (userDetails != null && userDetails.getUserID()!=null
                                    && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                                handleIssueAction(prices.get(position).getPrice(), u,
                                        prices.get(position).isPaymentThroughGoogle());
                            } else {
                               requestLogin();
                            }
                        }
                    }
                });
            } else if (getItemViewType(position) == viewTypePurchase) {
                PurchaseViewHolder purchaseHolder = (PurchaseViewHolder) holder;
                final Issues u = issues.get(position);
                purchaseHolder.titleView.setText(u.getEditionName());
                purchaseHolder.descriptionView.setText(u.getEditionDescription());
                purchaseHolder.descriptionView.setMaxLines(5);
                // A row in the downloading list is shown as queued, with the stop icon and its bar
                // set from the stored percentage.
                if(downloadingIds.contains(u.getEditionId())){
                    purchaseHolder.downloadCompleteIcon.setVisibility(View.GONE);
                    purchaseHolder.downloadButton.setVisibility(View.VISIBLE);
                    purchaseHolder.downloadButton.setImageResource(R.drawable.downloadstop);
                    int downloadted=0;
                    try{
                        downloadted=Integer.parseInt(u.getDownloadPercentage());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    purchaseHolder.progressBar.setProgress(downloadted);
                    purchaseHolder.percentageText.setText(Html.fromHtml("<b><i>"+getResources().getString(R.string.waitingtodownload)+"</i></b>"));
                }else {
                    // Otherwise the stored percentage gives three states: "0" or empty means not
                    // downloaded, "100" means complete, and anything else is partial. For example,
                    // "45" shows 45% downloaded with the bar at 45.
                    if (u.getDownloadPercentage().equalsIgnoreCase("0") || u.getDownloadPercentage().isEmpty()) {
                        purchaseHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        purchaseHolder.downloadButton.setVisibility(View.VISIBLE);
                        purchaseHolder.progressBar.setVisibility(View.VISIBLE);
                        purchaseHolder.downloadButton.setImageResource(R.drawable.download);
                        purchaseHolder.percentageText.setText(getResources().getString(R.string.notdownloaded));
                        purchaseHolder.progressBar.setProgress(0);
                    }else if(u.getDownloadPercentage().equalsIgnoreCase("100")){
                        purchaseHolder.downloadButton.setVisibility(View.GONE);
                        purchaseHolder.downloadCompleteIcon.setVisibility(View.VISIBLE);
                        purchaseHolder.progressBar.setVisibility(View.GONE);
                        purchaseHolder.percentageText.setText("100%"+" "+ getResources().getString(R.string.downloaded));
                    }
                     else {
                        String downPerText = u.getDownloadPercentage();
                        int downPer = 0;
                        try {
                            downPer = Integer.parseInt(downPerText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        purchaseHolder.downloadCompleteIcon.setVisibility(View.GONE);
                        purchaseHolder.downloadButton.setVisibility(View.VISIBLE);
                        purchaseHolder.progressBar.setVisibility(View.VISIBLE);
                        purchaseHolder.downloadButton.setImageResource(R.drawable.download);
                        purchaseHolder.percentageText.setText(downPer + "%" + " " + getResources().getString(R.string.downloaded));
                        purchaseHolder.progressBar.setProgress(downPer);
                    }
                }
                imageLoader.loadImage(u.getHighRes(),purchaseHolder.coverImage);
                // Tapping the progress area starts a download with the same type-code order as
                // onIssueClicked, but only after the login check. A logged-in user whose issue
                // matches no case gets no action.
                purchaseHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID()!=null &&
                                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            if (goldStatus.equals("1")) {
                                startIssueAction(u,"1",userDetails.getUserID());
                            } else if (purchasedIds.contains(u.getEditionId())){
                                startIssueAction(u,"4",userDetails.getUserID());
                            }else if(priceEmptyIds.contains(u.getEditionId())){
                                startIssueAction(u, "5", userDetails.getUserID());
                            }
                        } else {
                           requestLogin();
                        }
                    }
                });
                purchaseHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            openIssueAt(position);
                    }
                });
                // Read and cover taps open the reader only for a logged-in user and ask for login
                // otherwise.
                purchaseHolder.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID()!=null &&
                                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            openIssueBuy(u.getEditionId());
                        } else {
                           requestLogin();
                        }
                    }
                });
                purchaseHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID()!=null &&
                                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            openIssueBuy(u.getEditionId());
                        } else {
                           requestLogin();
                        }
                    }
                });
                // Registered after binding so the progress methods can find this holder by edition
                // id. A recycled holder bound to another edition is also put under the new id.
                viewHolders.put(u.getEditionId(),purchaseHolder);
            }
        }
        @Override
        public int getItemCount() {
            return issues.size();
        }

        public void setUserDetails(UserDetails userDetails){
            this.userDetails=userDetails;
        }

        /**
         * Card height is 35% of the screen height and padding is 2% of its width, both truncated
         * to whole pixels; on a 1080 by 2340 screen that gives 819 px and 21 px.
         */
        class PreviewViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            ImageView coverImage;
            TextView titleView;
            AppCompatButton priceButton, previewButton;
            AppCompatTextView descriptionView;
            CardView cardView;

            public PreviewViewHolder(View itemView) {
                super(itemView);
                cardView=itemView.findViewById(R.id.mobile_back_issue_card_view);
                mainLayout = itemView.findViewById(R.id.mobile_back_issue_main_layout);
                coverImage = itemView.findViewById(R.id.mobile_back_issue_imageView);
                titleView = itemView.findViewById(R.id.mobile_back_issue_issue_title);
                priceButton = itemView.findViewById(R.id.mobile_back_issue_preview_price_view);
                previewButton = itemView.findViewById(R.id.mobile_back_issue_preview_textView);
                descriptionView = itemView.findViewById(R.id.mobile_back_issue_issue_description);
                cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) (screenHeight * 0.35)));
                cardView.setMinimumHeight((int) (screenHeight * 0.35));
                mainLayout.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02),
                        (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));
            }
        }

        /**
         * Sized with the same 35% height and 2% padding as the preview card, with the percentage
         * label centered.
         */
        class PurchaseViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mainLayout;
            ImageView coverImage, downloadButton, downloadCompleteIcon;
            TextView titleView;
            AppCompatTextView descriptionView, percentageText;
            AppCompatButton readButton;
            ProgressBar progressBar;
            FrameLayout progressLayout;
            CardView cardView;
            public PurchaseViewHolder(View itemView) {
                super(itemView);
                downloadButton = itemView.findViewById(R.id.tab_back_issue_read_download);
                downloadCompleteIcon = itemView.findViewById(R.id.tab_back_issue_read_download_complete);
                progressLayout = itemView.findViewById(R.id.tab_back_issue_read_progress_layout);
                cardView = itemView.findViewById(R.id.tab_back_issue_purchase_card_view);
                mainLayout = itemView.findViewById(R.id.tab_back_purchase_issue_main_layout);
                coverImage = itemView.findViewById(R.id.tab_back_purchase_issue_imageView);
                titleView = itemView.findViewById(R.id.tab_back_purchase_issue_title);
                descriptionView = itemView.findViewById(R.id.tab_back_purchase_issue_description);
                readButton = itemView.findViewById(R.id.tab_back_issue_read_textView);
                percentageText = itemView.findViewById(R.id.tab_back_issue_download_percentage);
                progressBar = itemView.findViewById(R.id.tab_back_issue_read_progressBar);
                percentageText.setGravity(Gravity.CENTER);

                cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) (screenHeight * 0.35)));
                cardView.setMinimumHeight((int) (screenHeight * 0.35));
                mainLayout.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02),
                        (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));
            }
        }
    }

    /**
     * The 4 dp spacing is converted when the decoration is created, so the fragment must be
     * attached to an activity at that point.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        int spacing = (int) AppUtils.scaleToDensity(4F, getActivity());

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first item gets a larger top gap
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = (int) AppUtils.scaleToDensity(10F, getActivity());
            } else {
                outRect.top = spacing;
            }
            // Each item gets 4 dp top and bottom, so two neighbouring cards end up 8 dp apart,
            // while the first card sits 10 dp below the top of the list.
            outRect.bottom = spacing;
        }
    }
}
