/*
 * Shows the signed-in user's purchased magazines in a grid and switches between three lists:
 * subscription purchases, single-issue purchases, and a gold-lite list built from the newest gold
 * record's magazine ids. onCreate opens the local MagazineDatabase and reads the user.
 * onCreateView then wires the views, builds the option labels, restores the saved filter and sort
 * from UserPrefs and calls reloadData, which fills the lists from the database and gives one of
 * them to an adapter. The purchaseType and sortOrder fields are shared state that the option
 * dialog, the search callbacks and PurchaseComparator all read, and every choice is written back
 * to UserPrefs flags so it is restored next time. For single issues, a background
 * SingleIssueSyncTask replaces entries without a "resize" image path with records fetched from the
 * API, then republishes the list.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talvarex.evrorex.GridSpacingItemDecoration;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.AsyncTaskStatus;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.CurrentIssue;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.Magazines;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.talvarex.evrorex.views.ListDialogFragment;

import app.adapters.MagazineContentAdapter;
import app.adapters.PurchasedIssuesAdapter;
import app.adapters.PurchasedMagazineAdapter;
import app.database.MagazineDatabase;

import java.util.Arrays;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * The fragment is the SearchView query listener, so typed text filters whichever adapter
 * purchaseType selects. It is also passed to both purchase adapters, as their second and fourth
 * constructor arguments.
 */
public class PurchasesFragment extends Fragment implements SearchView.OnQueryTextListener, MarkerInterface {


    /**
     * The index picked in the filter dialog is used directly as PurchaseType.values()[index], so
     * entries must stay in the order subscription, single issues, gold lite.
     */
    public String[] filterOptions = new String[3];
    /**
     * The index picked in the sort dialog is used as SortOrder.values()[index], so the labels must
     * stay in the order A–Z, Z–A, recently added to match ASC, DESC, DATE.
     */
    public String[] sortOptions = new String[3];
    public MagazineDatabase dbHelper;
    /**
     * Read from the screen_type string resource. The values "1", "2" and "3" choose the grid's
     * column counts in updateGridLayout.
     */
    private String screenType;
    /**
     * A raw list of Purchases. It is replaced by fresh database reads and changed in place, entry
     * by entry, by SingleIssueSyncTask on its background thread.
     */
    private ArrayList singleIssuePurchases = new ArrayList<>();
    private Context context;
    private LinearLayout emptyLayout,contentLayout;
    private TextView filterLabel;
    private TextView sortLabel;
    private RecyclerView recyclerView;
    /**
     * This flag and the next two mirror the three UserPrefs list flags. The dialog handler sets
     * exactly one of them to true before choosing which engagement event to log.
     */
    private boolean subscriptionPurchased;
    private boolean singleIssuePurchased;
    private boolean goldLitePurchased;
    /**
     * Selects both the list and the adapter on show. SUBSCRIBE and MAGZTERGOLDLITE share
     * subscriptionAdapter; SINGLE uses singleIssueAdapter.
     */
    private PurchaseType purchaseType = PurchaseType.SUBSCRIBE;
    /**
     * PurchaseComparator reads this on every comparison, so it must be set before sortPurchases is
     * called for the new order to apply.
     */
    private SortOrder sortOrder = SortOrder.ASC;
    /**
     * Holds only the most recently started sync. The sort click handler checks its status to block
     * re-sorting while it runs.
     */
    private SingleIssueSyncTask syncTask;
    private UserDetails userDetails;
    private ArrayList subscriptionPurchases = new ArrayList();;
    /**
     * Rebuilt on every refreshSubscriptionList call. It serves either the subscription list or the
     * gold-lite list, depending on purchaseType.
     */
    private PurchasedMagazineAdapter subscriptionAdapter;
    private PurchasedIssuesAdapter singleIssueAdapter;
    private SearchView searchView;
    private GridLayoutManager gridLayoutManager;
    /**
     * The prompt with an explore button. It is shown when no user is signed in, or when all three
     * purchase lists are empty.
     */
    private View interactiveLayout;
    /**
     * The host activity, cast in onCreateView. It receives the scroll listener's show and hide
     * callbacks.
     */
    private ActionCallbacks hostListener;

    /**
     * An overlay faded in while the single-issue sync starts and faded out again when the sync
     * publishes progress.
     */
    private FrameLayout animateLayout;
    /**
     * Final, so loadPurchasesFromDb clears and refills it rather than replacing it.
     */
    private final ArrayList goldLitePurchases = new ArrayList<>();


    public PurchasesFragment() {
    }

    /**
     * Builds the magazine's id as a string by appending "" and compares it exactly. For example,
     * "42" matches a magazine whose mid is 42, but " 42" does not.
     */
    public static boolean isSameMagazine(Magazines mag, String mid) {
        return mid.equals(mag.getMid() + "");
    }

    /**
     * Fades listView to full opacity and otherView to transparent over the long animation time,
     * then sets otherView to GONE when its fade ends. The isAdded check avoids calling
     * getResources on a detached fragment, which would throw. Setting the listener to null on
     * listView drops any end listener left there by an earlier animation.
     */
    private void showListHideOther(final View listView, final View otherView) {
       if(isAdded()){
           listView.animate()
                   .alpha(1.0f)
                   .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                   .setListener(null);
           otherView.animate()
                   .alpha(0.0f)
                   .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                   .setListener(new AnimatorListenerAdapter() {
                       @Override
                       public void onAnimationEnd(Animator animation) {
                           otherView.setVisibility(View.GONE);
                       }
                   });

       }
    }

    /**
     * The reverse of showListHideOther, over the short animation time: it dims listView to 0.3 and
     * fades otherView to full opacity, marking otherView VISIBLE when that animation ends. Unlike
     * showListHideOther, it has no isAdded check.
     */
    private void hideListShowOther(final View listView, final View otherView) {
        listView.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        otherView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        otherView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Sorts in place with PurchaseComparator, which follows the current sortOrder. Any exception
     * while comparing, for example from a null name or date, is logged and swallowed, and the
     * caller continues with the list as it then stands.
     */
    private void sortPurchases(List purchaseList) {
        try{
            Collections.sort(purchaseList, new PurchaseComparator());

        }catch (Exception e){
            ErrorReporter.logException(e);
        }
    }

    /**
     * Shows the subscription list when purchaseType is SUBSCRIBE; any other type takes the
     * gold-lite branch, so callers only use this for SUBSCRIBE or MAGZTERGOLDLITE. In both
     * branches it saves the list flags, sorts, builds a new adapter, switches between the empty
     * state and the grid, and rebuilds the grid before attaching the adapter.
     */
    private void refreshSubscriptionList() {

        if (purchaseType == PurchaseType.SUBSCRIBE) {
            // These flags are what restorePurchaseState reads to reopen the same list on the next
            // view creation.
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", true);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);

            sortPurchases(subscriptionPurchases);
            subscriptionAdapter = new PurchasedMagazineAdapter(context, this, subscriptionPurchases, this);

            if (subscriptionPurchases == null || subscriptionPurchases.isEmpty()) {
                showEmptyState();
            } else {
                showRecyclerList();
            }
        } else {

            UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", true);
            UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);

            sortPurchases(goldLitePurchases);
            subscriptionAdapter = new PurchasedMagazineAdapter(context, this, goldLitePurchases, this);

            if (goldLitePurchases.isEmpty()) {
                showEmptyState();
            } else {
                showRecyclerList();
            }
        }
        // Rebuilds the decoration and layout manager before the adapter is attached, so the new
        // adapter lays out with the current column count.
        updateGridLayout();
        recyclerView.setAdapter(subscriptionAdapter);
    }

    /**
     * Uses the empty constructor. The fragment reads all its state from the database and
     * UserPrefs, not from arguments.
     */
    public static PurchasesFragment newInstance() {
        return new PurchasesFragment();
    }

    /**
     * Access checked with "1" shows the first filter label; otherwise access "2" or "4" shows the
     * third; anything else shows the first. It relies on filterOptions having been filled by
     * loadLabels and loadSortOptions, and restorePurchaseState may later overwrite the label.
     */
    private void updateFilterLabel() {
      if(dbHelper.hasActiveGoldAccess(userDetails.getUuID(),"1")){
          filterLabel.setText(filterOptions[0]);
      }else if(dbHelper.hasActiveGoldAccess(userDetails.getUuID(),"2")||dbHelper.hasActiveGoldAccess(userDetails.getUuID(),"4")){
          filterLabel.setText(filterOptions[2]);
      }else
          filterLabel.setText(filterOptions[0]);
      }

    /**
     * Screen type "1" gives 2 columns. Type "2" gives 3 in portrait and 5 in landscape, and type
     * "3" gives 4 and 6. The spacing is the matching MagazineContentAdapter page size converted
     * from dp. Other screen types add no decoration and reuse the previous layout manager.
     */
    private void updateGridLayout() {
        // Only the first decoration is removed, so repeated calls replace the spacing instead of
        // stacking a new decoration each time.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        if (screenType.equalsIgnoreCase("1")) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_SMALL), true, 0));
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            int mTabletColumns;
            // For example, a "2" device rotated to landscape rebuilds with 5 columns on the next
            // list refresh. Rotation alone does not trigger a rebuild here.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mTabletColumns = 3;
            } else {
                mTabletColumns = 5;
            }
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(mTabletColumns, dpToPx(MagazineContentAdapter.PAGE_SIZE_MEDIUM), true, 0));
            gridLayoutManager = new GridLayoutManager(getContext(), mTabletColumns);
        } else if (screenType.equalsIgnoreCase("3")) {
            int mTabletColumns;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mTabletColumns = 4;
            } else {
                mTabletColumns = 6;
            }
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(mTabletColumns, dpToPx(MagazineContentAdapter.PAGE_SIZE_LARGE), true, 0));
            gridLayoutManager = new GridLayoutManager(getContext(), mTabletColumns);
        }
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    /**
     * Despite its name, it also picks the starting purchaseType from gold access. Access "1", or
     * no access, keeps SUBSCRIBE and the standard sort labels. Access "2" or "4" fills all three
     * filter labels, including gold lite, and selects MAGZTERGOLDLITE. It must run after
     * loadLabels, which would otherwise overwrite the three-entry filter array with a fresh array
     * holding only two labels.
     */
    private void loadSortOptions() {

        if(dbHelper.hasActiveGoldAccess(userDetails.getUuID(),"1")){
            sortOptions = new String[3];
            sortOptions[0] = context.getResources().getString(R.string.title_az);
            sortOptions[1] = context.getResources().getString(R.string.title_za);
            sortOptions[2] = context.getResources().getString(R.string.recently_added);
            purchaseType = PurchaseType.SUBSCRIBE;

        }
        else if(dbHelper.hasActiveGoldAccess(userDetails.getUuID(),"2")||dbHelper.hasActiveGoldAccess(userDetails.getUuID(),"4")){
            // Only this branch sets the third filter label, so the gold-lite option has a label
            // only for users with access "2" or "4".
            filterOptions = new String[3];
            filterOptions[0] = context.getResources().getString(R.string.subscription);
            filterOptions[1] = context.getResources().getString(R.string.single_issues);
            filterOptions[2] = context.getResources().getString(R.string.evrorex_gold_lite_alert);
            purchaseType = PurchaseType.MAGZTERGOLDLITE;
        }
        else{
            sortOptions = new String[3];
            sortOptions[0] = context.getResources().getString(R.string.title_az);
            sortOptions[1] = context.getResources().getString(R.string.title_za);
            sortOptions[2] = context.getResources().getString(R.string.recently_added);
            purchaseType = PurchaseType.SUBSCRIBE;

        }
    }

    /**
     * Reads the six saved flags; within each group of three, the first true flag wins. If no sort
     * flag is set, sortOrder and the sort label keep their current values. If no list flag is set,
     * the purchaseType chosen by loadSortOptions stays. It runs before reloadData, which builds
     * the list from purchaseType.
     */
    private void restorePurchaseState() {
        subscriptionPurchased = UserPrefs.getInstance(getActivity()).
                getBoolean("purchased_subscription_flag", false);
        goldLitePurchased = UserPrefs.getInstance(getActivity()).
                getBoolean("purchased_gold_lite_flag", false);
        singleIssuePurchased = UserPrefs.getInstance(getActivity()).
                getBoolean("purchased_single_issue_flag", false);

        boolean isAZ = UserPrefs.getInstance(getActivity()).getBoolean("purchased_a_z_flag", false);
        boolean isZA = UserPrefs.getInstance(getActivity()).getBoolean("purchased_z_a_flag", false);
        boolean isRecent = UserPrefs.getInstance(getActivity()).getBoolean("purchased_recently_read_flag", false);

        // For example, a saved Z–A choice leaves purchased_z_a_flag true, which gives DESC and the
        // second sort label.
        if (isAZ) {
            sortOrder = SortOrder.ASC;
            sortLabel.setText(sortOptions[0]);
        } else if (isZA) {
            sortOrder = SortOrder.DESC;
            sortLabel.setText(sortOptions[1]);
        } else if (isRecent) {
            sortOrder = SortOrder.DATE;
            sortLabel.setText(sortOptions[2]);
        }

        if (subscriptionPurchased) {
            purchaseType = PurchaseType.SUBSCRIBE;
            filterLabel.setText(filterOptions[0]);
        } else if (singleIssuePurchased) {
            purchaseType = PurchaseType.SINGLE;
            filterLabel.setText(filterOptions[1]);
        }
        else if(goldLitePurchased){
            purchaseType = PurchaseType.MAGZTERGOLDLITE;
            filterLabel.setText(filterOptions[2]);
        }
    }

    /**
     * Links the search box to the host activity's searchable configuration and routes text events
     * to this fragment. It then styles the inner text field and close button, which it looks up by
     * their appcompat ids. The typeface is loaded from the bundled asset each time this runs.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);

       EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

        searchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Hind-Light.ttf"));

        // The text direction follows the default locale, so a right-to-left locale types right to
        // left even when the view's own direction differs.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL){
            searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        else{
            searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        searchEditText.setHint(getString(R.string.search_magzNews));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        // Only an explicit MODE_NIGHT_YES default selects the light text colour. Every other mode,
        // including follow-system, uses black.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            searchEditText.setTextColor(getResources().getColor(R.color.white87));
        }
        else{
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    /**
     * A dialogType of 1 handles sorting; any other value handles filtering. In both cases the
     * picked index becomes an enum ordinal, so the options must never hold more entries than the
     * enum has values.
     */
    private void showOptionDialog(final int dialogType, String[] options, final String dialogMessage) {
        ListDialogFragment dFragment = new ListDialogFragment(context, options, dialogMessage);

        dFragment.setSelectionListener((index, selectedText) -> {

            if (dialogType == 1) {
                sortLabel.setText(selectedText);
                // For example, picking "recently added" at index 2 gives SortOrder.DATE.
                sortOrder = SortOrder.values()[index];

                // Re-sorts the current list in place and gives it to the existing adapter without
                // rebuilding the grid. This needs subscriptionAdapter to have been created by
                // refreshSubscriptionList.
                if (purchaseType == PurchaseType.SUBSCRIBE) {

                    subscriptionPurchased = true;
                    singleIssuePurchased = false;
                    goldLitePurchased = false;
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", true);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);

                    sortPurchases(subscriptionPurchases);
                    subscriptionAdapter.setPurchases(subscriptionPurchases);
                }
                else if(purchaseType == PurchaseType.MAGZTERGOLDLITE){
                    subscriptionPurchased = false;
                    singleIssuePurchased = false;
                    goldLitePurchased = true;
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", true);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);

                    sortPurchases(goldLitePurchases);
                    subscriptionAdapter.setPurchases(goldLitePurchases);
                }
                else {

                    subscriptionPurchased = false;
                    singleIssuePurchased = true;
                    goldLitePurchased = false;
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", true);


                    // The single-issue list is read again from the database before sorting. The
                    // sort click handler refuses to open this dialog while the sync task runs in
                    // single-issue mode, so the sync is not still walking the list being replaced.
                    singleIssuePurchases = dbHelper.getPurchases(userDetails.getUuID());
                    sortPurchases(singleIssuePurchases);
                    singleIssueAdapter.setItems(singleIssuePurchases);
                }

                // After sorting, logs one engagement event for the active list and order, then
                // saves exactly one of the three sort flags so restorePurchaseState can reapply
                // it.
                switch (sortOrder) {
                    case ASC:
                        if (subscriptionPurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Subscription - Ascending Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        } else if (singleIssuePurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Single Issue - Ascending Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        }
                        else if (goldLitePurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Evrorex Gold Lite - Ascending Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        }
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_a_z_flag", true);
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_z_a_flag", false);
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_recently_read_flag", false);
                        break;

                    case DESC:
                        if (subscriptionPurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Subscription - Descending Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        } else if (singleIssuePurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Single Issue - Descending Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        }
                        else if (goldLitePurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Evrorex Gold Lite - Descending Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        }

                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_a_z_flag", false);
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_z_a_flag", true);
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_recently_read_flag", false);
                        break;

                    case DATE:
                        if (subscriptionPurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Subscription - Recently Added Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        } else if (singleIssuePurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Single Issue - Recently Added Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        }
                        else if (goldLitePurchased) {
                            HashMap<String, String> fromListMap = new HashMap<>();
                            fromListMap.put("OS", "Android");
                            fromListMap.put("Engagement", "MC - Purchased - Evrorex Gold Lite - Recently Added Click");
                            fromListMap.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(context,fromListMap);
                        }
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_a_z_flag", false);
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_z_a_flag", false);
                        UserPrefs.getInstance(getActivity()).setBoolean("purchased_recently_read_flag", true);
                        break;

                    default:
                        break;
                }
            } else {

                // Filter branch: the label and purchaseType come from the picked row. Then the
                // list flags are saved, and the whole list is rebuilt rather than just re-sorted.
                filterLabel.setText(selectedText);
                purchaseType = PurchaseType.values()[index];

                if (purchaseType == PurchaseType.SUBSCRIBE) {
                    subscriptionPurchased = true;
                    singleIssuePurchased = false;
                    goldLitePurchased = false;
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", true);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);

                } else if(purchaseType == PurchaseType.MAGZTERGOLDLITE) {
                    subscriptionPurchased = false;
                    singleIssuePurchased = false;
                    goldLitePurchased = true;
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", true);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", false);
                }
                else {

                    subscriptionPurchased = false;
                    singleIssuePurchased = true;
                    goldLitePurchased = false;
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", true);
                }

                // Subscription and gold lite share refreshSubscriptionList. Single issues go
                // through setupSingleIssueList, which also starts a new sync task.
                if (purchaseType == PurchaseType.SUBSCRIBE||purchaseType == PurchaseType.MAGZTERGOLDLITE) {
                    refreshSubscriptionList();
                } else {
                    setupSingleIssueList();
                }
            }
            // Both branches rebuild the same three sort labels, so after any dialog choice the
            // sort options are the standard A–Z, Z–A, recently added set.
            if (purchaseType == PurchaseType.SINGLE || purchaseType == PurchaseType.SUBSCRIBE) {
                sortOptions = new String[3];
                sortOptions[0] = context.getResources().getString(R.string.title_az);
                sortOptions[1] = context.getResources().getString(R.string.title_za);
                sortOptions[2] = context.getResources().getString(R.string.recently_added);

            } else {

                sortOptions = new String[3];
                sortOptions[0] = context.getResources().getString(R.string.title_az);
                sortOptions[1] = context.getResources().getString(R.string.title_za);
                sortOptions[2] = context.getResources().getString(R.string.recently_added);
            }
        });

        dFragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Saves the single-issue flag, reloads and sorts the list, builds a new adapter, rebuilds the
     * grid and attaches the adapter. If the list is not empty, it dims the grid, reveals the
     * overlay and starts a sync task; that task's first progress update fades the overlay away
     * again. Each call starts a new task, and syncTask only keeps the latest one.
     */
    private void setupSingleIssueList() {
        UserPrefs.getInstance(getActivity()).setBoolean("purchased_subscription_flag", false);
        UserPrefs.getInstance(getActivity()).setBoolean("purchased_gold_lite_flag", false);
        UserPrefs.getInstance(getActivity()).setBoolean("purchased_single_issue_flag", true);

        singleIssuePurchases = dbHelper.getPurchases(userDetails.getUuID());
        sortPurchases(singleIssuePurchases);
        singleIssueAdapter = new PurchasedIssuesAdapter(context, this, singleIssuePurchases, this);

        updateGridLayout();

        recyclerView.setAdapter(singleIssueAdapter);
        // The adapter is attached before the empty check, so an empty list still has an adapter
        // for the search callbacks to filter.
        if (singleIssuePurchases == null || singleIssuePurchases.isEmpty()) {
            showEmptyState();
        } else {
            showRecyclerList();
            hideListShowOther(recyclerView, animateLayout);

            syncTask = new SingleIssueSyncTask(context);
            syncTask.execute();
        }
    }

    /**
     * Sets the default labels: two filter entries and three sort entries. The third filter entry
     * is not set here; loadSortOptions fills all three when access "2" or "4" is active.
     */
    private void loadLabels() {
        sortOptions = new String[3];
        filterOptions = new String[3];
        filterOptions[0] = context.getResources().getString(R.string.subscription);
        filterOptions[1] = context.getResources().getString(R.string.single_issues);
        sortOptions[0] = context.getResources().getString(R.string.title_az);
        sortOptions[1] = context.getResources().getString(R.string.title_za);
        sortOptions[2] = context.getResources().getString(R.string.recently_added);
    }

    /**
     * Filters the adapter for the current list with the submitted text. Returning false lets
     * SearchView carry out its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (purchaseType == PurchaseType.SUBSCRIBE||purchaseType == PurchaseType.MAGZTERGOLDLITE) {
            if (subscriptionAdapter != null) {
                subscriptionAdapter.getFilter().filter(query);

            }
        }
        // Not an else-branch, but purchaseType cannot be SINGLE and one of the two types above at
        // once, so at most one adapter is filtered.
        if (purchaseType == PurchaseType.SINGLE) {
            if (singleIssueAdapter != null) {
                singleIssueAdapter.getFilter().filter(query);

            }
        }

        return false;
    }

    /**
     * Filters on every keystroke. The null checks cover text that arrives before any list has been
     * built. Returning false leaves SearchView's default suggestion handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (purchaseType == PurchaseType.SUBSCRIBE||purchaseType == PurchaseType.MAGZTERGOLDLITE) {
            if (subscriptionAdapter != null) {
                subscriptionAdapter.getFilter().filter(newText);

            }
        }
        if (purchaseType == PurchaseType.SINGLE) {
            if (singleIssueAdapter != null) {
                singleIssueAdapter.getFilter().filter(newText);

            }
        }
        return false;
    }

    /**
     * First hides all three layouts, then reads the user again. A signed-out user gets the overlay
     * faded away and the sign-in prompt. A signed-in user gets their purchases loaded, which shows
     * either the prompt or the content layout, and then the list selected by purchaseType.
     */
    public void reloadData() {
        interactiveLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        userDetails = dbHelper.getUserDetails();
        // A null or empty user id counts as signed out, and no purchase lists are loaded.
        if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty()) {
            showListHideOther(recyclerView, animateLayout);
            interactiveLayout.setVisibility(View.VISIBLE);
        }else {
            loadPurchasesFromDb();

            if (purchaseType == PurchaseType.SUBSCRIBE||purchaseType == PurchaseType.MAGZTERGOLDLITE) {
                refreshSubscriptionList();
            } else {
                setupSingleIssueList();
            }
        }
    }

    /**
     * Redraws one single-issue row by issue id. It does nothing until setupSingleIssueList has
     * created the adapter.
     */
    public void filterSingleIssues(String id) {
        if (singleIssueAdapter != null) {
            // The downloading ids are read again before the issue's row is redrawn.
            singleIssueAdapter.loadDownloadingIds();
            singleIssueAdapter.notifyItemChangedByIssueId(id);
        }
    }

    /**
     * Like filterSingleIssues, but it first fades the overlay out and brings the grid back to full
     * opacity.
     */
    public void showFilteredSingleIssues(String id) {
        showListHideOther(recyclerView, animateLayout);
        if (singleIssueAdapter != null) {
            singleIssueAdapter.loadDownloadingIds();
            singleIssueAdapter.notifyItemChangedByIssueId(id);
        }
    }

    /**
     * Multiplies by the screen density and rounds; for example, 8 dp at density 2.75 is 22 px. It
     * returns 0 if the resources cannot be read, for instance while the fragment is detached.
     */
    public int dpToPx(int dp) {
        try{
            return Math.round(dp * getResources().getDisplayMetrics().density);
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Opens the database if needed and fills all three lists: subscription purchases come from
     * getPurchases() with no argument, single issues from getPurchases for the user's uuid, and
     * gold lite is built from magazine records. It then shows the prompt or the content layout.
     */
    protected void loadPurchasesFromDb() {
        if (dbHelper == null) {
            dbHelper = new MagazineDatabase(context);
            dbHelper.openDatabase();
        }
        subscriptionPurchases = dbHelper.getPurchases();
        singleIssuePurchases = dbHelper.getPurchases(userDetails.getUuID());
        goldLitePurchases.clear();
        // load Gold purchases
        ArrayList<GetMagGold> goldPurchases = dbHelper.getMagGold(userDetails.getUuID(),"2");
        // The newest gold record decides the gold-lite list. Older records are ignored.
        if (!goldPurchases.isEmpty()) {
            // Sorts by getSd parsed as a long, in descending order, so index 0 holds the greatest
            // value; for example, records with 100 and 200 put 200 first. Each value must parse as
            // a long, because NumberFormatException is not caught here.
            goldPurchases.sort((p1, p2) -> {
                long sDate = Long.parseLong(p1.getSd());
                long eDate = Long.parseLong(p2.getSd());
                return Long.compare(eDate, sDate);
            });
            // An empty id string leaves the gold-lite list empty.
            if(!goldPurchases.get(0).getMids().equalsIgnoreCase(""))
            {
                String[] goldMidsList = goldPurchases.get(0).getMids().split(",");

                // The list is built only when the record names five or fewer magazine ids; for
                // example, "10,11,12" gives 3 ids and is used. With more ids, the gold-lite list
                // stays empty.
                if(goldMidsList.length <= 5){
                    ArrayList<Magazines> goldMagazines = dbHelper.getGoldMagazines();
                    if (goldMagazines != null && !goldMagazines.isEmpty()) {
                        for (Magazines mag : goldMagazines) {
                            // Checks each gold magazine against the small id array by exact string
                            // match, using isSameMagazine.
                            if(Arrays.stream(goldMidsList).anyMatch(id -> PurchasesFragment.isSameMagazine(mag, id))){
                                // Builds a Purchases entry from the magazine's own fields (id, one
                                // issue id, name and image path), because no purchase row backs
                                // these entries.
                                Purchases purchase = new Purchases();
                                purchase.setMagId(mag.getMid());
                                purchase.setIssueId(mag.getAn_lii());
                                purchase.setMagName(mag.getMn());
                                purchase.setImagePath(mag.getAn_lmi());
                                goldLitePurchases.add(purchase);
                            }
                        }
                    }

                }

            }

        }

        // The prompt appears only when all three lists are empty. Otherwise the content layout
        // shows, and an empty selected list is then handled by showEmptyState.
        if (subscriptionPurchases.isEmpty() && singleIssuePurchases.isEmpty() && goldLitePurchases.isEmpty()) {
            interactiveLayout.setVisibility(View.VISIBLE);
        } else
            contentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the grid and shows the "nothing found" layout only while the sign-in or explore prompt
     * is hidden, so the two never appear together.
     */
    public void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        if (interactiveLayout.getVisibility() == View.GONE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry point for the host; it runs the same full reload as reloadData.
     */
    public void refresh() {
        reloadData();
    }

    public void showRecyclerList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }


    /**
     * Keeps the attached context. onCreate later replaces it with getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    /**
     * Opens the shared database if it is not already open and reads the user once. reloadData
     * reads the user again on each reload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dbHelper = new MagazineDatabase(context);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        userDetails = dbHelper.getUserDetails();
    }

    /**
     * Binds the views first, because every later step writes to them. The order of the calls at
     * the end matters: labels, then access-based defaults, then the filter label, then the saved
     * state, then the data load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_layout, container, false);
        emptyLayout = view.findViewById(R.id.mNothingFoundFrag);
        filterLabel = view.findViewById(R.id.curentFilterFrag);
        sortLabel = view.findViewById(R.id.curentSortFrag);
        recyclerView = view.findViewById(R.id.purchaseSubscribeGridFrag);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        animateLayout = view.findViewById(R.id.purcahse_list_animate_layout);
        LinearLayout sortByClick = view.findViewById(R.id.purchaseSortingContainerFrag);
        LinearLayout filterContainer = view.findViewById(R.id.purchaseFilterContainer);
        contentLayout = view.findViewById(R.id.mLinearPurchaseFrag);
        // Taken from resources so the grid adapts to the device. updateGridLayout matches it only
        // against "1", "2" and "3".
        screenType = getResources().getString(R.string.screen_type);
        interactiveLayout = view.findViewById(R.id.interactive_layout);
        // The host activity must implement ActionCallbacks, or this cast throws
        // ClassCastException.
        hostListener = (ActionCallbacks) getActivity();

        TextView interactiveText = view.findViewById(R.id.interactive_text);
        ImageView interactiveImage = view.findViewById(R.id.interactive_image);
        Button interactiveButton = view.findViewById(R.id.interactive_button);

        interactiveText.setText(context.getResources().getString(R.string.interactive_purchased));
        interactiveButton.setText(context.getResources().getString(R.string.explore_now));
        interactiveImage.setImageResource(R.drawable.interactive_purchase);

        // Logs an engagement event, then opens search for a signed-in user. Otherwise it clears
        // the collection_store_instance flag and starts login with request code 501.
        interactiveButton.setOnClickListener(v->{
            HashMap<String, String> fromListMap = new HashMap<>();
            fromListMap.put("OS", "Android");
            fromListMap.put("Landing Page","Search Page");
            fromListMap.put("Engagement", "MC - Purchase -Interactive");
            fromListMap.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context,fromListMap);
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                Intent intent = new Intent(context, SearchNewActivity.class);
                startActivity(intent);
            } else {
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });

        searchView = view.findViewById(R.id.searchView);

        setupSearchView();
        // Scrolling that shows the host's chrome calls onRefresh, and scrolling that hides it
        // calls onRetry, both only when a host listener exists.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {

            @Override
            public void onShow() {
                if (hostListener != null)
                    hostListener.onRefresh();

            }

            @Override
            public void onHide() {
                if (hostListener != null)
                    hostListener.onRetry();
            }
        });

        sortByClick.setOnClickListener(v -> {

            // While a single-issue sync is running, the sort dialog is refused with a toast. This
            // keeps the dialog from replacing singleIssuePurchases during the sync.
            if(purchaseType==PurchaseType.SINGLE && syncTask!=null && syncTask.getStatus()==AsyncTaskStatus.RUNNING){
                Toast.makeText(getContext(), R.string.sync_progress,Toast.LENGTH_SHORT).show();
            }
            else
                showOptionDialog(1, sortOptions, context.getResources().getString(R.string.SORTBY));
        });

        // The filter dialog is never blocked. Choosing single issues starts a new sync even if one
        // is already running.
        filterContainer.setOnClickListener(v -> showOptionDialog(2, filterOptions, context.getResources().getString(R.string.filterbyn)));
        // loadSortOptions must follow loadLabels, and restorePurchaseState must follow both, so a
        // saved choice overrides the access-based default before reloadData builds the list.
        loadLabels();
        loadSortOptions();
        updateFilterLabel();
        restorePurchaseState();
        reloadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Dims the grid and reveals the overlay, the same transition that setupSingleIssueList uses
     * before a sync.
     */
    public void showListAnimated(){
        hideListShowOther(recyclerView, animateLayout);
    }

    /**
     * The same row redraw as filterSingleIssues; the argument is passed on as an issue id.
     */
    public void refreshSingleIssueFilter(String name) {
        if (singleIssueAdapter != null) {
            singleIssueAdapter.loadDownloadingIds();
            singleIssueAdapter.notifyItemChangedByIssueId(name);
        }
    }

    /**
     * Passes the intent's "process_progress" string extra to the row with this id. The intent must
     * not be null.
     */
    public void updateIssueProgress(String id, Intent intent) {
        if (singleIssueAdapter != null) {
            singleIssueAdapter.updateDownloadPercentage(id, intent.getStringExtra("process_progress"));
        }
    }

    /**
     * The order is fixed by filterOptions, because the dialog turns a row index into an ordinal.
     */
    public enum PurchaseType {
        SUBSCRIBE,
        SINGLE,
        MAGZTERGOLDLITE
    }

    /**
     * The order is fixed by sortOptions, for the same index-to-ordinal reason.
     */
    public enum SortOrder {
        ASC,
        DESC,
        DATE
    }

    /**
     * Works over the outer fragment's singleIssuePurchases. Each entry is either re-read from the
     * database or first refreshed from the issue-details API, and the grid is redrawn periodically
     * through publishProgress.
     */
    public class SingleIssueSyncTask extends CoroutineAsyncTask<Void, Integer, Void> {
        Context context;
        /**
         * Set to the index being processed but never read within the task.
         */
        int progressIndex;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Redraws the whole adapter when the fragment is still attached, then fades the overlay
         * out; showListHideOther does its own isAdded check.
         */
        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if(isAdded() && singleIssueAdapter !=null)
                singleIssueAdapter.notifyDataSetChanged();
            showListHideOther(recyclerView,animateLayout);
        }

        /**
         * Private, so only the fragment starts syncs. The name passed to the base class labels the
         * task.
         */
        private SingleIssueSyncTask(Context context) {
            super("GetSingleIssuePurchaseTask");
            this.context = context;
            progressIndex = 0;
        }

        /**
         * Opens its own MagazineDatabase instance. It walks the list by index and replaces each
         * entry in place, so the list's size must not change while the task runs.
         */
        @Override
        public Void doInBackground(Void... voids) {
            MagazineDatabase dbHelper = new MagazineDatabase(context);
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.openDatabase();
            }

            if (singleIssuePurchases != null && !singleIssuePurchases.isEmpty()) {
                boolean imagePathMissing;
                CurrentIssue iss;
                ApiServices apiServices = ApiServiceFactory.evrorexMagServices();
                for (int i = 0; i < singleIssuePurchases.size(); i++) {
                    String issId = ((Purchases) singleIssuePurchases.get(i)).getIssueId();
                    String mid = ((Purchases) singleIssuePurchases.get(i)).getMagId();
                    String imagePath = ((Purchases) singleIssuePurchases.get(i)).getImagePath();
                    // An image path starting with "resize" counts as already fetched, and the
                    // entry is re-read from the database with its stored fields.
                    if (imagePath != null && imagePath.startsWith("resize")) {
                        imagePathMissing = false;
                        // If either id is null, the entry is left unchanged.
                        if (mid != null && issId != null) {
                            Purchases purchase = dbHelper.getPurchase(mid, issId, imagePath, ((Purchases) singleIssuePurchases.get(i)).getMagName(), ((Purchases) singleIssuePurchases.get(i)).getIssName());
                            singleIssuePurchases.set(i, purchase);

                        }
                    } else {
                        imagePathMissing = true;
                    }
                    progressIndex = i;
                    if (imagePathMissing) {
                        try {
                            HashMap<String, String> values = new HashMap<>();
                            values.put("issid", issId);
                            // A synchronous Retrofit call made on this background thread. A null
                            // body makes the next line throw, and that is caught and logged below.
                            Response<CurrentIssue> call = apiServices.getIssueDetails(values).execute();
                            iss = call.body();
                            String imgResize = iss.getNew_imgPath();
                            // The purchase row and the issue are stored before the entry is
                            // re-read, so the replacement reflects the fetched image path and
                            // names.
                            dbHelper.updatePurchaseDetails(mid, issId, iss.getNew_imgPath(), iss.getEditionName(), iss.getMagazineName());
                            dbHelper.saveIssue(mid, "0", iss);
                            Purchases purchase = dbHelper.getPurchase(mid, issId, imgResize,iss.getMagazineName(),iss.getEditionName());
                            singleIssuePurchases.set(i, purchase);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                            // Skips the failed item. continue also skips the progress check below
                            // for this index.
                            continue;
                        }
                    }
                    progressIndex = i;
                    // Refresh the list every ten items and once more at the end
                    if (i != 0 && i % 10 == 0) {
                        // With 25 purchases this publishes at i = 10, 20 and 24. With one purchase
                        // it publishes only at i = 0, through the last-item check.
                        publishProgress(1);
                    } else {
                        if(i == singleIssuePurchases.size()-1){
                            publishProgress(1);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Adds nothing beyond the base class; the last redraw comes from the final
         * publishProgress.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reads the outer sortOrder on each call. ASC and DESC compare names case-insensitively in
     * opposite directions. DATE compares the added-date strings in reverse, so the greatest string
     * comes first; this gives newest first only when those strings sort lexically in time order.
     * Any null name or date throws, and sortPurchases logs that exception.
     */
    private class PurchaseComparator implements Comparator<Purchases> {
        @Override
        public int compare(Purchases lhs, Purchases rhs) {
            switch (sortOrder) {
                case ASC:
                    return lhs.getMagName().compareToIgnoreCase(rhs.getMagName());
                case DESC:
                    return rhs.getMagName().compareToIgnoreCase(lhs.getMagName());
                case DATE:
                    return rhs.getMagAdddedDate().compareToIgnoreCase(lhs.getMagAdddedDate());
                default:
                    return 0;
            }
        }
    }
}
