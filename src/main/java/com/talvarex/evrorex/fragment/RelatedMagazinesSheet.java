/*
 * Shows a Material bottom sheet with two horizontal carousels: other issues of one magazine, and
 * magazines related to it. newInstance puts the magazine and issue ids into the arguments,
 * onCreate reads them back, onCreateView binds the views, and onActivityCreated calls loadData.
 * loadData starts two background tasks that reach the sheet only through weak references. The
 * recent task checks metadata, geo block, status and age before it gathers issues, prices, access
 * and currency into an IssueDetailsHolder. The related task fetches related magazines and drops
 * those above the user's age rating, and each task hands its result to a show method that caches
 * it for redraws.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.MagazineMetaDataNew;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.SubscriptionDetail;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.AccessResolver;
import com.talvarex.evrorex.task.IssuePriceBuilder;
import com.talvarex.evrorex.task.SubscriptionIssueFilter;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapters.RecentIssuesAdapter;
import app.adapters.RelatedMagazinesAdapter;
import app.database.MagazineDatabase;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class RelatedMagazinesSheet extends BottomSheetDialogFragment {
    /**
     * newInstance stores the most recently built sheet here before returning it.
     */
    private static RelatedMagazinesSheet sheetInstance;
    public static String magazineIdKey = "magazine_id";
    public static String issueIdKey = "issue_id";
    private RecyclerView recentRecycler, relatedRecycler;
    /**
     * Starts empty and is replaced in onCreate with the value from the arguments Bundle.
     */
    private String magazineId = "";
    private String issueId = "";
    private MagazineDatabase database;
    private RecentIssuesAdapter recentAdapter;
    private RelatedMagazinesAdapter relatedAdapter;
    /**
     * Cached results of the two tasks: loadData refetches while either is null and otherwise
     * redraws from them. A recent task that returns null leaves issueDetails null, so the next
     * loadData fetches again.
     */
    private IssueDetailsHolder issueDetails;
    private ArrayList relatedList;
    private ProgressBar progressBar;
    private LinearLayout parentLayout, recentIssuesLayout, relatedIssuesLayout;
    private TextView relatedTitle;
    private ImageView recentLeftArrow, recentRightArrow, relatedLeftArrow, relatedRightArrow;
    /**
     * Set in onAttach. It is used for tracking, for both adapters, for the recent task and for the
     * sheet background drawable.
     */
    private Context context;

    /**
     * The sheet must be built here so that onCreate finds both ids in getArguments(). Without
     * arguments that call returns null and the reads fail.
     */
    public static RelatedMagazinesSheet newInstance(String magazineId, String issueId) {
        Log.v("BottomSheet","inside");
         sheetInstance = new RelatedMagazinesSheet();

        Bundle b = new Bundle();
        b.putString(magazineIdKey, magazineId);
        b.putString(issueIdKey, issueId);
        sheetInstance.setArguments(b);
        Log.v("BottomSheet","outside");
        return sheetInstance;
    }

    /**
     * Either fetches both sections or redraws them from the cached fields. The recent task's
     * params are read by position: [0] magazine id, [1] "11" as the most issues to keep, [2] "0"
     * so issues come from the API rather than the database, and [3] the current issue id, which is
     * left out of the list.
     */
    private void loadData() {
        if (issueDetails == null || relatedList == null) {
            if (getActivity() != null) {
                database = new MagazineDatabase(getActivity());
                if (!database.getDatabase().isOpen())
                    database.openDatabase();
                progressBar.setVisibility(View.VISIBLE);
                new RecentMagazinesTask(context, database, this).execute(new String[]{magazineId, "11", "0", issueId});
                // Both tasks run at the same time. The progress bar is hidden by whichever shows its
                // results first, or by the recent task when it has none to show.
                new RelatedMagazinesTask(database, magazineId, this).execute(new String[]{});
            } else
                return;
        } else {
            // The redraw keeps the same rule as the recent task's onPostExecute, showing recent
            // issues only when more than one is cached. relatedList is non-null here because the
            // first branch catches null.
            if (issueDetails != null)
                if (issueDetails.getIssueList().size() > 1)
                    showRecentIssues(issueDetails);
            showRelatedMagazines(relatedList);
        }
    }

    /**
     * Hides the progress bar, shows the content and keeps the holder for later redraws. The layout
     * manager is set before the adapter, so a non-null layout manager in the arrow listeners means
     * recentAdapter exists.
     */
    private void showRecentIssues(IssueDetailsHolder issueDetails) {
        progressBar.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
        this.issueDetails = issueDetails;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
         mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentRecycler.setLayoutManager(mLayoutManager);
        recentRecycler.setHasFixedSize(true);
        recentAdapter = new RecentIssuesAdapter(context, issueDetails, magazineId);
        recentRecycler.setAdapter(recentAdapter);
    }

    /**
     * Same steps as showRecentIssues for the related carousel. The list holds the Magazines
     * objects built in RelatedMagazinesTask.onPostExecute.
     */
    private void showRelatedMagazines(ArrayList relatedList) {
        progressBar.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
        this.relatedList = relatedList;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
         mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedRecycler.setLayoutManager(mLayoutManager);
        relatedRecycler.setHasFixedSize(true);
        relatedAdapter = new RelatedMagazinesAdapter(context, relatedList);
        relatedRecycler.setAdapter(relatedAdapter);
    }



    /**
     * loadData must run after onCreateView has bound the views it touches. The four arrow
     * listeners each log an engagement event when context is set, then scroll their carousel by
     * one item.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();

        recentLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    HashMap<String, String> engagement = new HashMap<>();
                    engagement.put("OS","Android");
                    engagement.put("Engagement","MRRP - Recent Issues - Left Arrow");
                    engagement.put("Page","Magazine Reader Recommendation Page");
                    AppUtils.trackEngagement(context,engagement);
                }
                // Scrolls back one item only when the first visible position is above 0. For
                // example, first visible 3 scrolls to 2, while 0 or -1 (no items) does nothing.
                if (recentRecycler.getLayoutManager() != null) {
                    int pos = ((LinearLayoutManager) recentRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                    if (pos > 0) {
                        recentRecycler.smoothScrollToPosition(pos - 1);
                    }
                 }
            }
        });

        recentRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    HashMap<String, String> engagement = new HashMap<>();
                    engagement.put("OS","Android");
                    engagement.put("Engagement","MRRP - Recent Issues - Right Arrow");
                    engagement.put("Page","Magazine Reader Recommendation Page");
                    AppUtils.trackEngagement(context,engagement);
                }
                // Moves on only when an item follows the last visible one. With 11 items (count
                // 11), last visible 9 passes 9 <= 9 and scrolls to 10, and last visible 10 does
                // nothing.
                if (recentRecycler.getLayoutManager() != null) {
                    int pos = ((LinearLayoutManager) recentRecycler.getLayoutManager()).findLastVisibleItemPosition();
                    if (pos <= (recentAdapter.getItemCount() - 2)) {
                        recentRecycler.smoothScrollToPosition(pos + 1);
                    }
                }
            }
        });

        relatedLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    HashMap<String, String> engagement = new HashMap<>();
                    engagement.put("OS","Android");
                    engagement.put("Engagement","MRRP - Related Magazines - Left Arrow");
                    engagement.put("Page","Magazine Reader Recommendation Page");
                    AppUtils.trackEngagement(context,engagement);
                }
                // Same one-step backward scroll as the recent carousel. The layout manager is set
                // together with relatedAdapter in showRelatedMagazines.
                if (relatedRecycler.getLayoutManager() != null) {
                    int pos = ((LinearLayoutManager) relatedRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                    if (pos > 0) {
                        relatedRecycler.smoothScrollToPosition(pos - 1);
                    }
                }
            }
        });

        relatedRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    HashMap<String, String> engagement = new HashMap<>();
                    engagement.put("OS","Android");
                    engagement.put("Engagement","MRRP - Related Magazines - Right Arrow");
                    engagement.put("Page","Magazine Reader Recommendation Page");
                    AppUtils.trackEngagement(context,engagement);
                }
                if (relatedRecycler.getLayoutManager() != null) {
                    // Same bound as the recent right arrow: pos + 1 must still be a valid index of
                    // relatedAdapter.
                    int pos = ((LinearLayoutManager) relatedRecycler.getLayoutManager()).findLastVisibleItemPosition();
                    if (pos <= (relatedAdapter.getItemCount() - 2)) {
                        relatedRecycler.smoothScrollToPosition(pos + 1);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept here because onCreate, which runs after onAttach, already passes it to
        // trackPageView.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ids written by newInstance, and logs one page view each time the fragment is
        // created.
        magazineId = getArguments().getString(magazineIdKey);
        issueId = getArguments().getString(issueIdKey);
        HashMap<String, String> pageView = new HashMap<>();
        pageView.put("Page","Magazine Reader Recommendation Page");
        pageView.put("OS","Android");
        AppUtils.trackPageView(context,pageView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view that loadData, the show methods, the arrow listeners and both tasks'
        // onPostExecute read. All of them must be set before onActivityCreated.
        View view = inflater.inflate(R.layout.related_magazine_bottom_layout, container, false);
        recentRecycler = view.findViewById(R.id.recent_issue_recycler_view);
        relatedRecycler = view.findViewById(R.id.related_magazine_recycler_view);
        progressBar = view.findViewById(R.id.progress);
        parentLayout = view.findViewById(R.id.parent_layout);
        recentIssuesLayout = view.findViewById(R.id.recent_issues_layout);
        relatedIssuesLayout = view.findViewById(R.id.related_issues_layout);
        relatedTitle = view.findViewById(R.id.related_magazines);
        recentLeftArrow = view.findViewById(R.id.recent_mag_left_scroll);
        recentRightArrow = view.findViewById(R.id.recent_mag_right_scroll);
        relatedLeftArrow = view.findViewById(R.id.related_mag_left_scroll);
        relatedRightArrow = view.findViewById(R.id.related_mag_right_scroll);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Waits for the first layout pass, when the dialog's design_bottom_sheet frame exists. The
        // listener removes itself first so that the styling runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // getDialog() is the BottomSheetDialog created by BottomSheetDialogFragment, which
                // hosts the sheet inside this frame.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
                bottomSheet.setBackground(ContextCompat.getDrawable(context, R.drawable.related_mag_bottomsheet_bg));
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Opens fully expanded with zero peek height. skipCollapsed makes a downward drag
                // hide the sheet rather than stopping in a collapsed state.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
                behavior.setSkipCollapsed(true);
            }
        });
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Adds the sheet only when no fragment holds the tag, shows an existing one that isn't
        // added, and does nothing when one is already added, so repeated calls don't stack sheets.
        // Committing after the host saved its state throws IllegalStateException, which is caught
        // and printed.
        try {
            Fragment prevFragment = manager.findFragmentByTag(tag);
            if (prevFragment == null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commit();
            } else if (!prevFragment.isAdded()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(prevFragment);
                transaction.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the recent-issues data in doInBackground and returns null for every rejection or
     * failure. onPostExecute then hides the section.
     */
    private static class RecentMagazinesTask extends CoroutineAsyncTask<String, String, IssueDetailsHolder> {

        private final WeakReference<RelatedMagazinesSheet> sheetRef;
        /**
         * Overwritten from params[2] in doInBackground. "0" selects the API issue list and any
         * other value selects the database.
         */
        private String sourceType = "0";
        private final MagazineDatabase db;
        private final ApiServices api;
        private final Context context;


        public RecentMagazinesTask(Context context, MagazineDatabase db, RelatedMagazinesSheet sheet) {
            super("GetRecentMagazinesTask");
            this.sheetRef = new WeakReference<>(sheet);
            this.db = db;
            // One API client serves both the metadata call and the issue-list call of this task.
            this.api = ApiServiceFactory.evrorexMagServicesTimed();
            this.context = context;
        }

        // Falls back to shorter subscription durations when the requested one has no free trial
        private int findFreeTrialDays(List<SubscriptionDetail> subscriptionDetails, int dur) {
            // Returns the first detail, in list order, whose duration matches and whose Android
            // trial is neither null nor 0.
            for (SubscriptionDetail detail : subscriptionDetails) {
                if (detail.getDur() == dur) {
                    if (detail.getAndroidMagFreeTrial() != null && detail.getAndroidMagFreeTrial() != 0) {
                        return detail.getAndroidMagFreeTrial();
                    }
                }
            }
            // Example: asked for 6, with details {dur 6, trial 0} and {dur 4, trial 7}. 6 and then
            // 5 have no match, and 4 returns 7. A miss at 2, or at any duration outside the chain,
            // returns 0.
            if (dur == 6) {
                return findFreeTrialDays(subscriptionDetails, 5);
            } else if (dur == 5) {
                return findFreeTrialDays(subscriptionDetails, 4);
            } else if (dur == 4) {
                return findFreeTrialDays(subscriptionDetails, 2);
            }
            return 0;
        }

        /**
         * Runs the Retrofit call synchronously with execute(), so it must stay off the main
         * thread. Each returned edition is copied into an Issues object, and the caller treats a
         * null result like an empty one.
         */
        private ArrayList fetchIssues(String magazineId, String issueId) {
            try {
                HashMap<String, String> apiparams = new HashMap<>();
                apiparams.put("mid", magazineId);

                Call<IssueVersionNew> versionNewCall = api.getMagIssues(apiparams);

                IssueVersionNew issueVersionNew = versionNewCall.execute().body();
                ArrayList allIssues = new ArrayList();
                for (IssuesNew i : issueVersionNew.getEdtDetails()) {
                    Issues issue = new Issues();
                    issue.setEditionName(i.getEditionName());
                    issue.setEditionImage(i.getNew_imgPath());
                    issue.setEditionId(i.getEditionId());
                    issue.setEditionDescription(i.getEditionDescription());
                    issue.setEditionPrice(i.getEditionPrice());

                    // Uses the combined price-and-diff identifier when present, and otherwise the
                    // plain price identifier.
                    if (i.getEditionPriceAndDiffIdentifier() != null) {
                        issue.setEditionPriceIdentifier(i.getEditionPriceAndDiffIdentifier());
                    } else {
                        issue.setEditionPriceIdentifier(i.getEditionPriceIdentifier());
                    }

                    issue.setEditionPriceIdentifierNewsstand(i.getEditionPriceIdentifierNewsstand());
                    issue.setEditionPublished(String.valueOf(i.getEditionPublished()));
                    issue.setFormat_type(i.getFormatType());
                    issue.setNumber_pages(String.valueOf(i.getNumberPages()));
                    issue.setFormats(i.getFormats());
                    // Leaves out the issue the reader currently has open, so the carousel lists
                    // only other issues.
                    if (!issueId.equals(i.getEditionId()))
                        allIssues.add(issue);
                }
                return allIssues;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Wraps the metadata in a one-element list so it has the same shape as
         * db.getMagazineData(). Null metadata gives an empty list, which the caller skips.
         */
        private ArrayList toMagazineData(MagazineMetaDataNew metaData) {
            ArrayList magazineList = new ArrayList();
            if (metaData == null)
                return magazineList;
            // Every constructor argument starts empty, and any field not set below keeps that
            // empty value.
            GetMagazineData magazineData = new GetMagazineData("",
                    "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "");

            magazineData.setMag_Name(metaData.getMagazineName());
            magazineData.setAge_rate(metaData.getAgeRate());
            magazineData.setMag_gold(metaData.getIsGold() + "");
            magazineData.setMag_description(metaData.getMagazineDescription());
            magazineData.setMag_Notes(metaData.getNotes());

            magazineData.setIsCouponAvailable(metaData.getIsCouponAvailable());

            magazineData.setIsSpecialIssueAvailable(metaData.getIsSpecialEditionAvailable());

            magazineData.setPublisherName(metaData.getPublisherName());
            magazineData.setMagLanguage(metaData.getMagazineLanguage());
            magazineData.setMagCountry(metaData.getCountry());
            // A missing or empty clip value becomes "1.0".
            if (metaData.getIsClipAvailable() != null && !metaData.getIsClipAvailable().equals(""))
                magazineData.setIsClipAvailable(metaData.getIsClipAvailable());
            else
                magazineData.setIsClipAvailable("1.0");
            magazineData.setIsSubAvailable(metaData.getIsSubscriptionAvailable());
            magazineData.setNewsFeedId(metaData.getNewsfeedID().trim());
            magazineData.setGeoBlock(metaData.getGeoblock());
            magazineData.setKeywords(metaData.getKeywords());
            magazineData.setPcat(metaData.getPcat());
            magazineData.setScat(metaData.getScat());
            magazineData.setIsAdsupported(metaData.getIsAdsupported());
            magazineData.setRelatedMagazines(metaData.getRelatedMagazines());
            magazineData.setLangCode(metaData.getLangCode());
            magazineData.setOriginCode(metaData.getOriginCode());
            magazineData.setPubId(metaData.getPubId());
            magazineData.setBlockedPages(metaData.getBlockedPages());
            magazineData.setPageFrequency(metaData.getPageFrequency());
            magazineData.setIsArticleAvailable(metaData.getIsArticleAvailable());
            magazineData.setAnd_lst_mag_img(metaData.getImage());
            magazineData.setFreeTrialAvailable(metaData.getFreeTrialAvailable());
            magazineData.setOtherEditions(metaData.getOtherEditions());
            magazineList.add(magazineData);
            return magazineList;
        }

        /**
         * Uses params [magazine id, limit, source type, current issue id]. Any exception in the
         * steps below is caught and ends in a null result.
         */
        @Override
        public IssueDetailsHolder doInBackground(String[] params) {

            Fragment sheet = sheetRef.get();
            // Stops early when the sheet has been released or AppUtils reports no active
            // transport.
            if (sheet == null || !AppUtils.hasActiveTransport(sheet.getContext())) return null;

            ArrayList magazine = null;
            UserDetails userDetails = db.getUserDetails();
            try {
                // Stale metadata is fetched again, and its trial days are searched starting at
                // duration 6. The free-trial field is overwritten only when the search finds a
                // non-zero value. The cached row is deleted before the new one is saved. Fresh
                // metadata is read from the cache.
                if (db.isMetadataStale(params[0])) {
                    HashMap<String, String> apiparams = new HashMap<>();
                    apiparams.put("mid", params[0]);

                    Call<MagazineMetaDataNew> trialResponseCall;
                    trialResponseCall = api.getMagMetaData(apiparams);
                    MagazineMetaDataNew metaData = trialResponseCall.execute().body();
                    int freeTrialDays = findFreeTrialDays(metaData.getSubscriptionDetails(), 6);
                    if (freeTrialDays != 0)
                        metaData.setFreeTrialAvailable(String.valueOf(freeTrialDays));
                    db.deleteMagazineMetadata(params[0]);
                    db.saveMagazineMetaData(params[0], metaData);
                    magazine = toMagazineData(metaData);
                } else {
                    magazine = db.getMagazineData(params[0]);
                }
                if (magazine != null && magazine.size() > 0) {
                    // The first element is the only one in both the converted and the cached list.
                    GetMagazineData getMagazineData = (GetMagazineData) magazine.get(0);
                    RelatedMagazinesSheet sheetInstance = sheetRef.get();
                    // Hides the section when the magazine's geo-block string contains the user's
                    // defaultStore preference, using a substring match.
                    if (sheetInstance != null && getMagazineData.getGeoBlock() != null &&
                            !getMagazineData.getGeoBlock().equals("") &&
                            getMagazineData.getGeoBlock().contains(UserPrefs.getInstance(sheetInstance.getContext()).getStringPref("defaultStore"))) {
                        return null;
                    }

                    // A status of "2" or "0", compared case-insensitively, rejects the magazine.
                    if (getMagazineData.getStatus() != null && !getMagazineData.getStatus().equalsIgnoreCase("") && (getMagazineData.getStatus().equalsIgnoreCase("2") ||
                            getMagazineData.getStatus().equalsIgnoreCase("0"))) {
                        return null;
                    }
                    // The age check applies only when user details exist, so with no stored user
                    // no age filter is applied.
                    if (userDetails != null && !AppUtils.isAgeAllowed(userDetails.getAgeRating(), getMagazineData.getAge_rate())) {
                        return null;
                    } else {
                        IssueDetailsHolder issueDetailsHolder = new IssueDetailsHolder();
                        issueDetailsHolder.setUserDetails(userDetails);
                        ArrayList issues = null;
                        ArrayList priceIssueList = new ArrayList();
                        if (magazine.size() > 0) {
                            issueDetailsHolder.setMetaData((GetMagazineData) magazine.get(0));
                            // This runs off the UI thread, so the title change is posted to the
                            // view.
                            if (sheetInstance != null && ((GetMagazineData) magazine.get(0)).getPcat().equals("154"))
                                sheetInstance.relatedTitle.post(() -> sheetInstance.relatedTitle.setText("Related Newspapers"));
                        }
                        sourceType = params[2];
                        // Both sources get the current issue id. fetchIssues drops that issue
                        // itself, and db.getIssues receives it as its third argument.
                        if (sourceType.equals("0")) issues = fetchIssues(params[0], params[3]);
                        else {
                            issues = db.getIssues(params[0], "0", params[3]);
                        }

                        // Applies the limit from params[1]. With "11", 14 issues keep the first 11
                        // and 5 issues keep all 5. An empty or unparsable limit keeps every issue.
                        if (issues != null && issues.size() != 0) {

                            if (issues != null && issues.size() > 0) {
                                if (params[1] != null && !params[1].isEmpty()) {
                                    try {
                                        int limit = Integer.parseInt(params[1]);
                                        int count = limit > issues.size() ? issues.size() : limit;
                                        priceIssueList.addAll(issues.subList(0, count));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        priceIssueList.addAll(issues);
                                    }
                                } else {
                                    priceIssueList.addAll(issues);
                                }
                                issueDetailsHolder.setIssueList(priceIssueList);
                                // Prices are built only for the limited list, so the price list
                                // lines up with the issue list set just above.
                                IssuePriceBuilder buildIssuePriceBuilder = new IssuePriceBuilder();
                                ArrayList priceIssues;
                                priceIssues = buildIssuePriceBuilder.buildPriceList(priceIssueList);
                                issueDetailsHolder.setIssuePriceList(priceIssues);
                            }
                            // A user counts as signed in only when the user id is non-null,
                            // non-empty and not "0". Only signed-in users get favourite, purchase
                            // and subscription data.
                            if (userDetails != null && userDetails.getUserID() != null &&
                                    !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {

                                issueDetailsHolder.setIsFavourite(db.hasFavorite(params[0]));
                                issueDetailsHolder.setSingleIssuePurchasedList(db.getPurchasedIssueIds(params[0]));
                                SubscriptionIssueFilter issueFilter = new SubscriptionIssueFilter();
                                // getLatestEndDate is read after filterIssues on the same filter
                                // object, because the end date comes from that filtering.
                                ArrayList sIssues = issueFilter.filterIssues(db, priceIssueList, params[0]);
                                issueDetailsHolder.setSubscribedIssueListArray(sIssues);
                                issueDetailsHolder.setExpiryDate(issueFilter.getLatestEndDate());
                                AccessResolver accessResolver = new AccessResolver();
                                issueDetailsHolder.setGoldStatus(accessResolver.getAccessCode(context, db, params[0], userDetails.getUuID()));

                            } else {
                                AccessResolver accessResolver = new AccessResolver();
                                // Signed-out users get an access code computed with an empty uuid.
                                issueDetailsHolder.setGoldStatus(accessResolver.getAccessCode(context, db, params[0], ""));
                            }
                            // Each resource entry is split on commas and flattened. Code and sign
                            // at the same index belong together, and the lookup below depends on
                            // that.
                            ArrayList currencyCode = new ArrayList();
                            ArrayList currencySign = new ArrayList();
                            String[] codeArray = sheet.getResources().getStringArray(R.array.currencycode);
                            String[] signArray = sheet.getResources().getStringArray(R.array.currencysign);
                            for (String code : codeArray) {
                                Collections.addAll(currencyCode, code.split(","));
                            }
                            for (String sign : signArray) {
                                Collections.addAll(currencySign, sign.split(","));
                            }
                            ArrayList forexPrice = db.getForexRates(userDetails.getCountry_Code());
                            String country = "";
                            // Defaults are "1" for both rates. When no forex row is stored, or
                            // reading it fails, the currency falls back to USD with both rates
                            // "1".
                            String dcr = "1", fPrice = "1", currencySymbol = "$";
                            if (forexPrice != null && forexPrice.size() != 0) {
                                try {
                                    if (forexPrice.size() > 0) {
                                        // Only the first stored forex row is used, for its
                                        // currency code, its rate and its dcr.
                                        country = ((Forex) forexPrice.get(0)).getCurrencyCode();
                                        fPrice = ((Forex) forexPrice.get(0)).getRate();
                                        if (country.equalsIgnoreCase("VND"))
                                            dcr = "0.000044";
                                        else
                                            dcr = ((Forex) forexPrice.get(0)).getDcr();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    country = "USD";
                                    dcr = "1";
                                    fPrice = "1";
                                }
                            } else {
                                country = "USD";
                                dcr = "1";
                                fPrice = "1";
                            }
                            // A currency code missing from the resource list falls back to USD and
                            // its rates. For example, a stored code absent from currencycode gives
                            // -1 and is replaced.
                            int countryPossition = currencyCode.indexOf(country);
                            if (countryPossition < 0) {
                                country = "USD";
                                fPrice = "1";
                                dcr = "1";
                                countryPossition = currencyCode.indexOf(country);
                            }
                            // The sign is taken at the same index as the code, and the resulting
                            // ForexPrice is stored on the holder returned to onPostExecute.
                            currencySymbol = (String) currencySign.get(countryPossition);
                            ForexPrice forexPrices = new ForexPrice();
                            forexPrices.setCurrencySymbol(currencySymbol);
                            forexPrices.setCurrencyCodes(country);
                            forexPrices.setForexDcr(dcr);
                            forexPrices.setForexPrice(fPrice);
                            issueDetailsHolder.setForexPrice(forexPrices);
                            return issueDetailsHolder;

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(IssueDetailsHolder detailsHolder) {
            super.onPostExecute(detailsHolder);
            // Recent issues are shown only when more than one remains after the current issue is
            // removed and the limit is applied. Otherwise the section is hidden, and so is the
            // progress bar, which a related task that finds nothing leaves shown.
            if (detailsHolder != null && detailsHolder.getIssueList().size() > 1) {
                RelatedMagazinesSheet sheet = sheetRef.get();
                if (sheet != null) {
                    sheet.showRecentIssues(detailsHolder);
                }
            } else {
                RelatedMagazinesSheet sheet = sheetRef.get();
                if (sheet != null) {
                    sheet.recentIssuesLayout.setVisibility(View.GONE);
                    sheet.progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches magazines related to the given magazine and shows those allowed for the user's age
     * rating.
     */
    private static class RelatedMagazinesTask extends CoroutineAsyncTask<String, String, ArrayList> {
        private final MagazineDatabase db;
        private WeakReference<RelatedMagazinesSheet> sheetRef;
        private final String magazineId;
        private final UserDetails userDetails;


        public RelatedMagazinesTask(MagazineDatabase db, String magazineId, RelatedMagazinesSheet sheet) {
            super("GetRelatedMagazinesTask");
            this.sheetRef = new WeakReference<>(sheet);
            this.db = db;
            this.magazineId = magazineId;
            // User details are read once, when the task is built in loadData, and onPostExecute
            // uses them for the age check.
            this.userDetails = this.db.getUserDetails();
        }

        /**
         * Calls the category-based related-magazines endpoint synchronously and returns the
         * response's hits list. Any exception, including a missing body, gives null.
         */
        private ArrayList fetchRelated(String magazine) {
            HashMap<String, String> apiparams = new HashMap<>();
            apiparams.put("mid", magazine);
            Call<MagDataResponse> callResponse = ApiServiceFactory.evrorexMaglistsDefault().getRelatedMagazinesBasedOnCategory(apiparams);
            try {
                MagDataResponse response = callResponse.execute().body();
                ArrayList related = new ArrayList();
                if (related.size() == 0) {
                    related = (ArrayList) response.getHits();
                    return related;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ArrayList doInBackground(String[] params) {
            Fragment sheet = sheetRef.get();
            // Same early exit as the recent task: a released sheet or no active transport returns
            // null.
            if (sheet == null || !AppUtils.hasActiveTransport(sheet.getContext())) return null;
            try {
                ArrayList relatedIssues = fetchRelated(magazineId);
                return relatedIssues;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList relatedIssues) {
            super.onPostExecute(relatedIssues);
            // this method will be running on UI thread
            ArrayList magDatas = new ArrayList();
            // A null or empty result changes no view here. Otherwise each hit is copied into a
            // Magazines object with its gold flag, name, image path and object id.
            if (relatedIssues != null && relatedIssues.size() > 0) {
                for (MagData magData : (ArrayList<MagData>) relatedIssues) {
                    Magazines magazines = new Magazines();
                    magazines.setMg(magData.getIsGold());
                    magazines.setMn(magData.getMagName());
                    magazines.setAn_lmi(magData.getNew_imgPath());
                    magazines.setMid(magData.getObjectID());
                    // Keeps only magazines whose age rating the user's rating allows. When every
                    // one is dropped, the related section is hidden.
                    boolean ageCheck = AppUtils.isAgeAllowed(userDetails.getAgeRating(), magData.getAgeRat());
                    if (ageCheck)
                        magDatas.add(magazines);
                }
                if (magDatas.size() > 0) {
                    RelatedMagazinesSheet sheet = sheetRef.get();
                    if (sheet != null) {
                        sheet.showRelatedMagazines(magDatas);

                    }
                } else {
                    RelatedMagazinesSheet sheet = sheetRef.get();
                    if (sheet != null) {
                        sheet.relatedIssuesLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
