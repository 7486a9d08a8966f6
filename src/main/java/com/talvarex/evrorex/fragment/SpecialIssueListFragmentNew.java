/*
 * Shows a magazine's special issues in a grid RecyclerView. The first page is loaded through
 * FetchSpecialIssuesTask once the view exists, and older pages are loaded through
 * SpecialIssuesTask when the user scrolls to the end. Each batch goes to SpecialIssuesAdapter and
 * then to FetchIssuesTask for prices, which come back through onPricesLoaded and are applied by
 * position range. Taps and open requests from the adapter go up to the host activity's
 * IssueActionListener, after login and gold-status checks choose the open mode. The scroll
 * listener and the load callbacks share specialIssues, isLoadingMore, metaData and loadedCount, so
 * paging can only begin after the first page has arrived.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.IssueActivityNew;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.listeners.IssueActionListener;
import com.talvarex.evrorex.adapters.SpecialIssuesAdapter;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.GetPriceResult;
import com.talvarex.evrorex.models.IssueDetailsHolder;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.PurchaseNotifyModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.FetchSpecialIssuesTask;
import com.talvarex.evrorex.task.FetchIssuesTask;
import com.talvarex.evrorex.task.SpecialIssuesTask;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.googleinappbilling.util.IabHelper;

import java.util.ArrayList;

/**
 * Receives three task callbacks: the first page with user and price context, the price results for
 * each range, and later pages of older special issues.
 */
public class SpecialIssueListFragmentNew extends Fragment implements FetchSpecialIssuesTask.IssueDetailsCallback,
        FetchIssuesTask.Listener, SpecialIssuesTask.SpecialIssuesCallback {

    private IssueActionListener listener;
    /**
     * goldStatus starts at "0" and is only changed in onIssueDetailsLoaded, where it becomes "1",
     * "2" or "3".
     */
    private String magazineName, magazineId, goldStatus = "0", screenType;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SpecialIssuesAdapter issueAdapter;
    private UserDetails userDetails;
    private ForexPrice forexPrice;
    private boolean isGoldUser;
    private RequestManager glideManager;
    private MagazineDatabase dbHelper;
    /**
     * Replaced by a fresh database query on every reload rather than edited in place.
     */
    private ArrayList<String> savedEditionIds = new ArrayList<>();
    private IabHelper iabHelper;
    private String libraryId = "";
    private GetMagazineData metaData;
    /**
     * Blocks duplicate paging requests. It is set before a SpecialIssuesTask starts and cleared in
     * onSpecialIssuesLoaded.
     */
    private boolean isLoadingMore = false;
    /**
     * Holds every loaded special issue in load order. The published date of its last element is
     * the cursor for the next page.
     */
    private ArrayList<Issues> specialIssues = new ArrayList<>();
    /**
     * Size of specialIssues just before the latest page was appended, so it is the adapter
     * position of that page's first issue.
     */
    int loadedCount;

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static SpecialIssueListFragmentNew newInstance(String magazineId, String magazineName) {
        SpecialIssueListFragmentNew fragment = new SpecialIssueListFragmentNew();
        Bundle arguments = new Bundle();
        arguments.putString("arg_magazineId", magazineId);
        arguments.putString("arg_magazine_name", magazineName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.magazineId = getArguments().getString("arg_magazineId");
            this.magazineName = getArguments().getString("arg_magazine_name");
        }
        // The shared database is opened only when it is not already open.
        dbHelper = new MagazineDatabase(getActivity());
        if(!dbHelper.getDatabase().isOpen())
        dbHelper.openDatabase();
        // Bound to this fragment so Glide follows the fragment's lifecycle.
        glideManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
        // The screen_type resource picks the grid. "1" gives 2 columns, "2" gives 3 in portrait
        // and 4 in landscape, and "3" gives 4 in portrait and 6 in landscape. Any other value
        // leaves layoutManager unset.
        screenType = this.getResources().getString(R.string.screen_type);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.issues_fragment_recycler_view_list);
        recyclerView.setHasFixedSize(true);
        // Falls back to an empty string when no library id is stored.
        libraryId = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_libId", "");

        if (screenType.equalsIgnoreCase("1")) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(5, 5, 5, 0);
        } else if (screenType.equalsIgnoreCase("2")) {
            int orientation = getResources().getConfiguration().orientation;
            int colCount = 4;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                colCount = 3;
            }
            layoutManager = new GridLayoutManager(getActivity(), colCount);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(10, 10, 10, 0);
        } else if (screenType.equalsIgnoreCase("3")) {
            int orientation = getResources().getConfiguration().orientation;
            int colCount = 4;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                colCount = 6;
            }
            layoutManager = new GridLayoutManager(getActivity(), colCount);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(15, 10, 15, 0);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resumes image loading that onDetach or a drag may have paused. The task is only
        // constructed here, and its result returns through onIssueDetailsLoaded.
        glideManager.resumeRequests();
        new FetchSpecialIssuesTask(this, magazineId, "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException if the host activity does not implement
            // IssueActionListener.
            listener = (IssueActionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the adapter, pauses Glide and drops the listener, so callbacks arriving after
        // detach fall through the null checks.
        if (issueAdapter != null) {
            issueAdapter.release();
            issueAdapter = null;
        }
        if (glideManager != null) {
            glideManager.pauseRequests();
        }
        listener = null;
    }

    private void onIssueTapped(String position, String flag) {
        if (listener != null) {
            listener.onIssueClicked(magazineName, position, flag);
        }
    }

    private void forwardIssueAction(String position, String mainTitle, String childTitle, String viewName) {
        if (listener != null) {
            listener.onIssueAction(position, mainTitle, childTitle, viewName);
        }
    }

    private void requestIssueOpen(Issues issues, String position, boolean isFreeIssue) {
        // The user counts as logged out when details are missing or the user id is null, empty or
        // "0".
        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.onLoginRequired();
            }
        } else if (listener != null) {
            listener.requestIssueOpen(position, issues, isFreeIssue);
        }
    }

    private void initIabHelper() {
        // The helper comes only from an IssueActivityNew host and is cached once found. Under any
        // other host, null is passed to FetchIssuesTask.
        if (iabHelper == null && getActivity() instanceof IssueActivityNew) {
            iabHelper = ((IssueActivityNew) getActivity()).getIabHelper();
        }
    }

    private void fetchPrices(GetPriceFromIdentifier input) {
        initIabHelper();
        new FetchIssuesTask(this, iabHelper, forexPrice, input);
    }

    /**
     * Ignored when the fragment is not added or before the first page has created the adapter.
     */
    public void onPurchaseNotified(PurchaseNotifyModel purchaseModel) {
        if (isAdded()) {
            if (issueAdapter != null) {
                issueAdapter.onPurchaseNotified(purchaseModel);
            }
        }
    }

    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder result) {
        if (isAdded()) {
            // An empty or missing first page returns before any state is set, so no adapter exists
            // and later reload calls do nothing.
            if (result == null) {
                return;
            }

            if(result.getSpecialIssueList() ==null || result.getSpecialIssueList().size()<=0){
                return;
            }
            userDetails = result.getUserDetails();
            forexPrice = result.getForexPrice();

            // "1" or "2" marks a gold user and keeps the status, and "3" stores "3" without
            // setting the gold flag. Any other value becomes gold with status "1" only for a
            // geo-based gold user. The gold flag is never set back to false here.
            if (result.getGoldStatus().equalsIgnoreCase("1") || result.getGoldStatus().equalsIgnoreCase("2")) {
                isGoldUser = true;
                goldStatus = result.getGoldStatus();
            } else if (result.getGoldStatus().equalsIgnoreCase("3")) {
                goldStatus = "3";
            } else {
                if (result.isGeoBasedGoldUser()) {
                    isGoldUser = true;
                    goldStatus = "1";
                }
            }
            metaData =  result.getMetaData();
            // Turning off change animations stops items from flashing when prices or selections
            // update. The try block means an animator of another type, or a null one, only logs a
            // stack trace.
            try {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }catch (Exception e){
                e.printStackTrace();
            }
                // Seeds specialIssues so the first page's last published date becomes the paging
                // cursor.
                specialIssues.addAll(result.getSpecialIssueList());
                issueAdapter = new SpecialIssuesAdapter(getActivity(), glideManager, result, true);
                recyclerView.setAdapter(issueAdapter);
                issueAdapter.setLibraryId(libraryId);
            // Edition ids saved for this magazine under flag "1"; the adapter uses them to mark
            // saved issues.
            savedEditionIds = dbHelper.getSavedEditionIds(magazineId,"1");
                issueAdapter.setSavedEditionIds(savedEditionIds);

                RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        // The end is reached when the visible child count plus the first visible
                        // position equals the item count. For example, 6 children starting at
                        // position 14 of 20 items gives 20, which triggers a load.
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        // Load older special issues once the end of the list is reached
                        if ((visibleItemCount + pastVisibleItems) == totalItemCount && !isLoadingMore && metaData != null &&
                                specialIssues!=null && specialIssues.size()>0) {
                            String lastIssuePublishedDate ="";
                            try {
                                lastIssuePublishedDate = specialIssues.get(specialIssues.size()-1).getEditionPublished();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Paging stops when no date could be read, which leaves it empty, or
                            // when the last loaded issue is the magazine's first issue according
                            // to metaData.
                            if (!lastIssuePublishedDate.equals("") && !metaData.getAnd_first_issue_date()
                                    .equals(lastIssuePublishedDate)) {

                                // Set before the task starts so later scroll events during the
                                // same load do not launch another request.
                                isLoadingMore = true;
                                if (listener != null) {
                                    listener.onLoadingMore();
                                }
                                SpecialIssuesTask task = new SpecialIssuesTask();
                                task.setCallback(SpecialIssueListFragmentNew.this, true);
                                // Runs on the shared thread pool with the magazine id and the
                                // cursor date as parameters. The result returns through
                                // onSpecialIssuesLoaded.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId,lastIssuePublishedDate);
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView view, int newState) {
                        // 0 = idle, 1 = dragging
                        if (newState == 0) {
                            glideManager.resumeRequests();
                        }
                        if (newState == 1) {
                            glideManager.pauseRequests();
                        }
                        super.onScrollStateChanged(view, newState);
                    }
                };
                recyclerView.addOnScrollListener(scrollListener);
                issueAdapter.setOnIssueActionListener(new SpecialIssuesAdapter.OnIssueActionListener() {
                    @Override
                    public void onIssueTapped(String position) {
                        // Taps are forwarded with flag "1".
                        SpecialIssueListFragmentNew.this.onIssueTapped(position, "1");
                    }

                    @Override
                    public void onIssueOpenRequested(boolean isFree, Issues issues, String position) {
                        SpecialIssueListFragmentNew.this.requestIssueOpen(issues, position, isFree);
                    }

                    @Override
                    public void onForwardRequested(String position, String mainTitle) {
                        // The adapter's position goes into the childTitle slot and its main title
                        // into viewName, while position and mainTitle are passed as empty strings.
                        SpecialIssueListFragmentNew.this.forwardIssueAction("", "", position, mainTitle);
                    }

                    @Override
                    public void onLoginRequired() {
                        if (listener != null) {
                            listener.onLoginRequired();
                        }
                    }

                    @Override
                    public void onLibraryRequested() {
                        if (listener != null) {
                            listener.onLibraryRequested();
                        }
                    }

                    @Override
                    public void onIssueSelected(Issues issues, ArrayList<String> selections, ArrayList<String> editionIds) {
                        // A new user is shown the welcome screen instead of opening the issue.
                        if (UserPrefs.getInstance(getActivity()).getStringPref("isNewUser").equals("1")) {
                            AppUtils.showWelcome(getActivity());
                        } else {
                            if (issues != null) {
                                // Gold users open with their status "1" or "2", and any other
                                // status opens nothing. Other users open with "3" if the edition
                                // is in selections, else "4" if it is in editionIds, else "5". An
                                // edition in both lists gets "3" because selections is checked
                                // first.
                                if (userDetails == null) {
                                    if (listener != null) {
                                        listener.onLoginRequired();
                                    }
                                } else if (isGoldUser) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        openIssue(issues,"1", userDetails.getUserID());
                                    } else if(goldStatus.equalsIgnoreCase("2")) {
                                        openIssue(issues,"2", userDetails.getUserID());
                                    }
                                } else {
                                    if (selections.contains(issues.getEditionId())) {
                                        openIssue(issues,"3", userDetails.getUserID());
                                    } else if (editionIds.contains(issues.getEditionId())) {
                                        openIssue(issues,"4", userDetails.getUserID());
                                    } else {
                                        openIssue(issues,"5", userDetails.getUserID());
                                    }
                                }
                            }
                        }
                    }
                });

                // Prices for the first page cover positions 0 up to its size and are flagged as
                // special.
                GetPriceFromIdentifier inputData = new GetPriceFromIdentifier();
                inputData.setStartPosition(0);
                inputData.setEndPosition(result.getSpecialIssueList().size());
                inputData.setSpecialIssue(true);
                inputData.setIssuesArrayList(result.getSpecialIssueList());
                fetchPrices(inputData);

        }
    }

    @Override
    public void onPricesLoaded(GetPriceResult result) {
        if (isAdded()) {
            if (issueAdapter != null) {
                issueAdapter.updatePrices(result.getPriceArrayList(), result.getStartPosition(), result.getEndPosition());
            }
        }
    }

    /**
     * Stamps this magazine's id onto the issue before handing it up. Nothing happens without a
     * listener.
     */
    private void openIssue(Issues issues, String goldUser, String userId) {
        if (listener != null) {
            issues.setMid(magazineId);
            listener.openIssue(issues, goldUser, userId, true, true);
        }
    }

    /**
     * The fragment takes no action on this callback.
     */
    @Override
    public void onIssuesLoadEmpty() {

    }

    /**
     * Reloads saved ids for the given magazine id. The edition is marked before the adapter
     * receives the new ids, which is the reverse of the order in reloadIssuesWithMark.
     */
    public void reloadIssuesWithSelection(String editionId, String mid) {
        savedEditionIds.clear();
        savedEditionIds = dbHelper.getSavedEditionIds(mid,"1");
        if (issueAdapter != null) {
            issueAdapter.markIssues(editionId);
            issueAdapter.setSavedEditionIds(savedEditionIds);
        }
    }

    /**
     * Gives the adapter the fresh saved ids first and then selects the edition.
     */
    public void reloadIssuesWithMark(String editionId, String mid) {
        savedEditionIds.clear();
        savedEditionIds = dbHelper.getSavedEditionIds(mid,"1");
        if (issueAdapter != null) {
            issueAdapter.setSavedEditionIds(savedEditionIds);
            issueAdapter.selectIssues(editionId);
        }
    }

    /**
     * Hands an activity result to the adapter along with the edition id. Nothing happens before
     * the adapter exists.
     */
    public void passIntentToAdapter(Intent data, String forResult, String editionId) {
        if (issueAdapter != null) {
            issueAdapter.handleIntent(data, editionId);
        }
    }

    /**
     * Works like reloadIssuesWithMark, but takes the magazine id first.
     */
    public void reloadSavedIssues(String mid,String editionId) {
        savedEditionIds.clear();
        savedEditionIds = dbHelper.getSavedEditionIds(mid,"1");
        if (issueAdapter != null) {
            issueAdapter.setSavedEditionIds(savedEditionIds);
            issueAdapter.selectIssues(editionId);
        }
    }

    @Override
    public void onSpecialIssuesLoaded(SpecialIssuesTask.SpecialIssuesResult result) {
        if (isAdded()) {
            // Cleared even when the result is null, so the next scroll to the end can retry.
            isLoadingMore = false;
            if (result != null) {
                issueAdapter.addSpecialIssues(result.getIssues(), result.getStartPosition(), result.getEndPosition());
                // Captured before the append so the new page's price range starts where the old
                // list ended. For example, 10 loaded issues plus a page of 8 gives the range 10 to
                // 18.
                loadedCount = specialIssues.size();
                specialIssues.addAll(result.getIssues());
                GetPriceFromIdentifier inputData = new GetPriceFromIdentifier();
                inputData.setStartPosition(loadedCount);
                inputData.setEndPosition(specialIssues.size());
                // Paged batches are priced with the special flag off, unlike the first page.
                inputData.setSpecialIssue(false);
                inputData.setIssuesArrayList(result.getIssues());
                fetchPrices(inputData);
            }
            if (listener != null) {
                // The listener hears that loading ended whether or not a page arrived.
                listener.onSpecialIssuesReady();
            }
        }
    }

    @Override
    public void onMoreIssuesLoaded(ArrayList<Issues> result) {
        if (issueAdapter != null) {
            // Inserts at loadedCount, the position where the latest page began.
            issueAdapter.appendIssues(loadedCount, result);

        }
    }
}
