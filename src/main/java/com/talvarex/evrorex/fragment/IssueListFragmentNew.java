/*
 * Shows one magazine's issues in a grid RecyclerView and passes user actions up to the hosting
 * activity through IssueActionListener. onViewCreated starts FetchIssueDetailsTask, and its
 * onIssueDetailsLoaded callback fills the shared issues list, builds or refreshes the adapter, and
 * wires the adapter's callbacks and a paging scroll listener. When the end of the grid is reached,
 * a SpecialIssuesTask asks for older issues, and onMoreIssuesLoaded appends them. The loadMode
 * string links these steps: onCreate sets it to "0", onDestroyView to "1" and reloadIssues to "2",
 * and only "2" reuses an existing adapter. loadedIssueCount records where each appended batch
 * starts.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.ItemSpacingDecoration;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.listeners.IssueActionListener;
import com.talvarex.evrorex.adapters.IssueAdapter;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FetchIssueDetailsTask;
import com.talvarex.evrorex.task.FetchIssueHolderTask;
import com.talvarex.evrorex.task.FetchIssuesTask;
import com.talvarex.evrorex.task.SpecialIssuesTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.googleinappbilling.util.IabHelper;

import java.util.ArrayList;

public class IssueListFragmentNew extends Fragment
        implements FetchIssuesTask.Listener,
        FetchIssueDetailsTask.IssueDetailsListener,
        SpecialIssuesTask.SpecialIssuesCallback
{
    private static String sLibraryId;
    /**
     * The second argument is also stored in a static field, so it is shared by every instance
     * rather than kept per fragment; the Bundle copy is what onCreate reads back.
     */
    public static IssueListFragmentNew newInstance(String param1, String param2) {
        IssueListFragmentNew fragment = new IssueListFragmentNew();
        sLibraryId=param2;
        Bundle args = new Bundle();
        args.putString("arg_magazineId", param1);
        args.putString("arg_library_id", param2);
        fragment.setArguments(args);
        return fragment;
    }
    private MagazineDatabase databaseHelper;
    private boolean isGoldUser;
    private boolean isLoadingMore = false;
    private RequestManager requestManager;

    private IssueActionListener listener;

    private RecyclerView recyclerView;

    private IssueAdapter adapter;

    private String magazineId;
    private String libraryId;
    private GetMagazineData magazineData;
    private String magazineName;
    private UserDetails userDetails;
    private IabHelper iabHelper;
    private ForexPrice forexPrice;
    private String screenType;

    /**
     * Index in issues where the most recently appended batch begins; onMoreIssuesLoaded sets it
     * and onIssuesUpdated uses it as the adapter offset.
     */
    int loadedIssueCount;
    private ArrayList<Issues> issues = new ArrayList<>();

    /**
     * "1" and "2" mark gold users, "3" is tracked without gold access, and "0" is the default
     * until issue details arrive.
     */
    private String goldStatus = "0";
    private ArrayList<String> purchasedEditionIds = new ArrayList<>();
    private GridLayoutManager layoutManager;
    /**
     * Overwritten with "0" in onCreate, so this initial "1" only matters if onCreate has not yet
     * run.
     */
    private String loadMode="1";
    private Button scrollTopButton;
    private Context context;

    public IssueListFragmentNew()
    {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was built without newInstance, leaving both ids
        // null for the tasks started later.
        if (getArguments() != null)
        {
            magazineId = getArguments().getString("arg_magazineId");
            libraryId = getArguments().getString("arg_library_id");
        }

        requestManager = Glide.with(this);

        new RequestOptions();
        // Marks a fresh fragment, so onIssueDetailsLoaded builds a new adapter instead of
        // refreshing one.
        loadMode="0";

        databaseHelper = new MagazineDatabase(getActivity());

        // The database helper is opened here once per fragment instance, before any
        // purchased-edition query in the callbacks or filter methods.
        if (!databaseHelper.getDatabase().isOpen())
        {
            databaseHelper.openDatabase();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);

        screenType = getResources().getString(R.string.screen_type);
        recyclerView = (RecyclerView) view.findViewById(R.id.issues_fragment_recycler_view_list);
        recyclerView.setHasFixedSize(true);
        scrollTopButton=(Button)view.findViewById(R.id.btn_to_scroll_top);
        // The screen_type resource picks the column count and spacing; for example, type "2" gives
        // 3 columns in portrait and 4 in landscape, while type "3" gives 4 and 6. Any other value
        // leaves layoutManager null, and the scroll listener reads it later.
        if(screenType.equalsIgnoreCase("1")){
            recyclerView.addItemDecoration(new ItemSpacingDecoration(5));
            layoutManager = new GridLayoutManager(getActivity(), 2);

            recyclerView.setLayoutManager(layoutManager);
        }
        else if(screenType.equalsIgnoreCase("2")){
            recyclerView.addItemDecoration(new ItemSpacingDecoration(10));
            int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
            layoutManager = new GridLayoutManager(getActivity(), spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }
        else if(screenType.equalsIgnoreCase("3")){
            recyclerView.addItemDecoration(new ItemSpacingDecoration(15));
            int spanCount = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 6 : 4;
            layoutManager = new GridLayoutManager(getActivity(), spanCount);

            recyclerView.setLayoutManager(layoutManager);
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Undoes the pauseRequests from onDetach, so image loading works again when the view is
        // rebuilt.
        requestManager.resumeRequests();
        // Starts the first load. The result comes back on onIssueDetailsLoaded, which needs
        // recyclerView and layoutManager, so this must run after onCreateView.
        new FetchIssueDetailsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "", loadMode);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Activity)
        {
            // Casts the activity rather than the context, so a host that does not implement
            // IssueActionListener fails here with a ClassCastException.
            listener = (IssueActionListener) getActivity();
        }
        this.context = context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Dropping the adapter here means later callbacks such as onPurchaseNotify and
        // onIssuesUpdated must null-check it.
        if (adapter != null)
        {
            adapter.release();
            adapter = null;
        }

        if (requestManager != null)
        {
            requestManager.pauseRequests();
        }
        listener = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to "1" so that the next onViewCreated asks for details with mode "1" instead of the
        // fresh-start "0".
        loadMode="1";
    }



    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder issueDetails) {
        // Task results can arrive after the fragment is detached; isAdded stops UI work on a dead
        // fragment.
        if (isAdded())
        {
            // Starts a separate metadata task on every callback, even when the details are empty
            // and the rest of the method is skipped.
            fetchMetaData();
            // An empty or incomplete result changes nothing, so the previous list and adapter stay
            // on screen.
            if (issueDetails != null && issueDetails.getMetaData()!=null && issueDetails.getIssueList() != null && issueDetails.getIssueList().size() > 0)
            {
                issues.clear();
                issues.addAll(issueDetails.getIssueList());
                magazineData = issueDetails.getMetaData();
                magazineName=magazineData.getMag_Name();
                forexPrice=issueDetails.getForexPrice();
                userDetails=issueDetails.getUserDetails();
                // Gold status "1" or "2" is copied as given. "3" is recorded without gold access.
                // Otherwise a geo-based gold user is treated as status "1", and any other value
                // leaves both fields as they were.
                if (issueDetails.getGoldStatus().equalsIgnoreCase("1") ||
                        issueDetails.getGoldStatus().equalsIgnoreCase("2")) {
                    isGoldUser = true;
                    goldStatus = issueDetails.getGoldStatus();
                }
                else if(issueDetails.getGoldStatus().equalsIgnoreCase("3")){
                    goldStatus = "3";
                }
                else if(issueDetails.isGeoBasedGoldUser())
                {
                    isGoldUser = true;
                    goldStatus = "1";
                }


                try
                {
                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Only a reload keeps the current adapter. Every other mode replaces it, dropping
                // earlier state and appended pages.
                if (null!=adapter && loadMode.equals("2"))
                {

                    adapter.refreshItems();
                }
                else
                {
                    adapter = new IssueAdapter(getActivity(), false, requestManager, issueDetails);
                    adapter.setLibraryId(libraryId);
                    recyclerView.setAdapter(adapter);
                }

                // Purchased ids come from the local database with flag "1" and must be reapplied
                // after each load, because a new adapter starts without them.
                purchasedEditionIds = databaseHelper.getPurchasedEditionIds(magazineId, "1");
                adapter.setPurchasedEditionIds(purchasedEditionIds);
                adapter.setListener(new IssueAdapter.Listener() {
                    @Override
                    public void onEditionSelected(String issueId) {
                        if (listener != null) {
                            listener.onMagazineSelected(magazineName, issueId, "1");
                        }
                    }

                    @Override
                    public void onIssueAction(boolean isDataChanged, Issues issue, String actionLabel) {
                        if (listener != null) {
                            listener.onIssueAction(actionLabel, issue, isDataChanged);
                        }
                    }

                    @Override
                    public void onPurchaseRequested(final String actionType, final String itemName, final String forexPrice, final String appStorePrice) {
                        if (listener != null) {
                            listener.onPurchaseRequested(actionType, itemName, forexPrice,appStorePrice);
                        }
                    }

                    @Override
                    public void onListEnd() {
                        if (listener != null) {
                            listener.onListLoadStarted();
                        }
                    }

                    @Override
                    public void onListScrolled() {
                        if (listener != null) {
                            listener.onListLoadFinished();
                        }
                    }

                    @Override
                    public void onIssueClicked(Issues issue, ArrayList<String> purchasedList, ArrayList<String> subscribedList) {
                        UserPrefs preferenceStore=UserPrefs.getInstance(getActivity());
                        String isNewUser = preferenceStore.
                                getString("isNewUser");
                        // New users get a message instead of opening an issue; this assumes the
                        // "isNewUser" preference is never null.
                        if (isNewUser.equals("1")){
                            AppUtils.showNewUserMessage(getActivity());
                        }else {
                            if(issue!=null){
                                // Access flags passed to openIssue: gold status "1" gives "1" and
                                // "2" gives "2"; for other users, a purchased edition gives "3", a
                                // subscribed one "4", and anything else "5".
                                if (isGoldUser) {
                                    if (goldStatus.equalsIgnoreCase("1"))
                                        openIssue(issue, "1", userDetails.getUserID());
                                    else if(goldStatus.equalsIgnoreCase("2"))
                                        openIssue(issue, "2", userDetails.getUserID());
                                } else {
                                    if (purchasedList.contains(issue.getEditionId()))
                                            openIssue(issue, "3", userDetails.getUserID());
                                    else if (subscribedList.contains(issue.getEditionId()))
                                            openIssue(issue, "4", userDetails.getUserID());
                                    else
                                            openIssue(issue, "5", userDetails.getUserID());
                                }
                            }

                        }
                    }
                });

                // Paging rule: when the first visible position plus the visible child count equals
                // the item count, the last row is on screen. For example, first visible 20, 8
                // children and 28 items gives 28 == 28, so a load starts unless one is already
                // running.
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);

                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        //Check how much data is scrolled
                        if(pastVisibleItems>=10){
                            scrollTopButton.setVisibility(View.VISIBLE);
                        }else{
                            scrollTopButton.setVisibility(View.GONE);
                        }

                        if (pastVisibleItems + visibleItemCount == totalItemCount && !isLoadingMore) {

                            if(magazineData!=null && issues!=null && issues.size()>0){
                                String lastIssuePublishedDate = "";
                                try {
                                    lastIssuePublishedDate = issues.get(issues.size() - 1).getEditionPublished();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Paging stops when there is no last published date or when the
                                // last loaded issue is the magazine's first issue, so no request
                                // is made past the oldest edition.
                                if (!lastIssuePublishedDate.equals("") && !magazineData.getAnd_first_issue_date().equals(lastIssuePublishedDate)) {
                                    // Set before the task starts so that further scroll events
                                    // cannot queue duplicate page requests; onMoreIssuesLoaded
                                    // clears it.
                                    isLoadingMore = true;

                                    if (listener != null) {
                                        listener.onMoreLoadStarted();
                                    }

                                    // The result returns to onMoreIssuesLoaded through the
                                    // SpecialIssuesCallback this fragment implements.
                                    final SpecialIssuesTask task = new SpecialIssuesTask();
                                    task.setCallback(IssueListFragmentNew.this, false);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, lastIssuePublishedDate);

                                }
                            }

                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView view, int scrollState) {
                        // resume image loading when idle, pause it while dragging
                        if (scrollState == 0)
                            requestManager.resumeRequests();

                        // The settling state is not handled, so requests keep whatever state the
                        // last idle or drag set.
                        if (scrollState == 1)
                            requestManager.pauseRequests();
                        super.onScrollStateChanged(view, scrollState);
                    }
                };
                recyclerView.addOnScrollListener(onScrollListener);

                // Asks for prices for the whole first page, covering positions 0 up to the list
                // size.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(issueDetails.getIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(issueDetails.getIssueList());
                fetchPrices(getPriceFromIdentifier);

                final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    @Override
                    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                        return 1.0f / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                scrollTopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps back to the first issue with the RecyclerView's default smooth
                        // scroll.
                        recyclerView.smoothScrollToPosition(        0  );
                    }
                });

                if (listener != null) {
                    listener.onIssuesDataChanged();
                }
            }

        }
    }

    @Override
    public void onStatusMessage(String message) {
        if (listener != null) {
            listener.onStatusChanged(message);
        }
    }

    private void fetchMetaData()
    {
        String mode = "android";
        // The mode sent to the metadata task is "android" for screen type "1" and "androidtab" for
        // every other type.
        if (getResources().getString(R.string.screen_type).equals("1"))
        {
            mode = "android";
        }
        else
        {
            mode = "androidtab";
        }
        final FetchIssueHolderTask task = new FetchIssueHolderTask(context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId,mode,libraryId);
    }
    private void ensureIabHelper()
    {
        // Takes the billing helper from the activity only once, and only when the host is an
        // IssueActivityNew; otherwise it stays null.
        if (iabHelper == null && getActivity() instanceof IssueActivityNew)
        {
            iabHelper = ((IssueActivityNew) getActivity()).getIabHelper();
        }
    }

    private void fetchPrices(GetPriceFromIdentifier getPriceFromIdentifier){
        // Must run first so the price task is built with the activity's billing helper when one is
        // available.
        ensureIabHelper();

        final FetchIssuesTask prices = new FetchIssuesTask(this, iabHelper,forexPrice,getPriceFromIdentifier);
    }

    public void onPurchaseNotify(PurchaseNotifyModel purchaseNotifyModel)
    {
        // Purchase updates that arrive while detached or before the first load are dropped, not
        // queued.
        if (isAdded() && adapter != null)
        {
            adapter.onPurchaseNotify(purchaseNotifyModel);
        }
    }

    @Override
    public void onPricesLoaded(GetPriceResult priceResult)
    {
        // Assumes an adapter exists. The start and end positions in the result map the prices onto
        // the matching adapter rows.
        if (isAdded())
        {
            adapter.updatePrices(priceResult.getPriceArrayList(),priceResult.getStartPosition(),priceResult.getEndPosition());
        }
    }

    @Override
    public void onMoreIssuesLoaded(SpecialIssuesTask.SpecialIssuesResult specialIssuesResult) {

        if (isAdded()) {

            // Cleared even for a null result, so a failed page request lets the next scroll try
            // again.
            isLoadingMore = false;
            if (specialIssuesResult != null ) {

                adapter.updateIssues(specialIssuesResult.getIssues(), specialIssuesResult.getResultType(),specialIssuesResult.getResultStatus());
                // Stored before appending, so the new batch's price range starts at the old size.
                // For example, 20 existing issues and 10 new ones give positions 20 to 30.
                loadedIssueCount = issues.size();
                issues.addAll(specialIssuesResult.getIssues());
                isLoadingMore = false;
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(loadedIssueCount);
                getPriceFromIdentifier.setEndPosition(issues.size());
                getPriceFromIdentifier.setSpecialIssue(false);
                getPriceFromIdentifier.setIssuesArrayList(specialIssuesResult.getIssues());
                fetchPrices(getPriceFromIdentifier);
            }

            if (listener != null) {
                listener.onIssuesDataChanged();
            }
        }
    }

    @Override
    public void onIssuesUpdated(ArrayList<Issues> additionalIssues)
    {
        if (adapter != null)
        {
            // Places the updated issues at the start of the last appended batch.
            adapter.updateIssues(loadedIssueCount, additionalIssues);
        }
    }

    /**
     * Adapter item click
     * @param selectedIssue
     * @param iuFlag
     * @param userId
     */
    private void openIssue(Issues selectedIssue, String iuFlag, String userId)
    {
        if (null!=listener)
        {
            // The issue is tagged with this fragment's magazine id before being handed to the
            // activity; if there is no listener the click does nothing.
            selectedIssue.setMid(magazineId);
            listener.onIssueOpened(selectedIssue, iuFlag, userId,false,true);
        }
    }

    @Override
    public void onResume() {
       super.onResume();
    }

    /**
     * Purchased ids are looked up by the filter value, while the adapter is filtered by magId.
     */
    public void updateMagazineFilter(String magId, String magIssuesFilter) {
        purchasedEditionIds.clear();
        purchasedEditionIds = databaseHelper.getPurchasedEditionIds(magIssuesFilter, "1");
        if(adapter!=null){
            adapter.setMagazineFilter(magId);
            adapter.setPurchasedEditionIds(purchasedEditionIds);
        }
    }


    public void updateEditionFilter(String magId, String magIssuesFilter) {
        // Same lookup as updateMagazineFilter, but the adapter gets an edition filter instead of a
        // magazine filter.
        purchasedEditionIds.clear();
        purchasedEditionIds = databaseHelper.getPurchasedEditionIds(magIssuesFilter, "1");
        if(adapter!=null) {
            adapter.setPurchasedEditionIds(purchasedEditionIds);
            adapter.setEditionFilter(magId);
        }
    }

    public void onIssueIntent(Intent data,String magId, String magIssuesFilter) {
        if(adapter!=null) {
            adapter.handleIntent(data,magIssuesFilter);
        }
    }

    /**
     * Here the roles are swapped: purchased ids are looked up by magId, and magIssuesFilter
     * becomes the adapter's edition filter.
     */
    public void updateFilterById(String magId, String magIssuesFilter) {
        purchasedEditionIds.clear();
        purchasedEditionIds = databaseHelper.getPurchasedEditionIds(magId, "1");
        if(adapter!=null) {
            adapter.setPurchasedEditionIds(purchasedEditionIds);
            adapter.setEditionFilter(magIssuesFilter);
        }
    }
    public void reloadIssues(){
        // Mode "2" makes onIssueDetailsLoaded refresh the existing adapter instead of replacing
        // it.
        loadMode="2";
        new FetchIssueDetailsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "", "", loadMode);
        // This runs right away, before the reload finishes; onIssueDetailsLoaded queries purchased
        // ids again when the result arrives.
        purchasedEditionIds.clear();
        purchasedEditionIds = databaseHelper.getPurchasedEditionIds(magazineId, "1");
    }

    @Override
    public void onAdditionalIssues(ArrayList<Issues> additionalIssues) {
        // Null, empty or late batches are ignored; accepted ones are appended to the adapter but
        // not to the issues list used for paging.
        if (adapter != null && isAdded() && additionalIssues != null && additionalIssues.size() > 0) {
            if (adapter != null)
                {
                    adapter.addIssues(additionalIssues,false);
                }

        }
    }


}
