/*
 * Shows the signed-in user's favourite magazines in a grid, with a name filter, a saved sort order
 * and an auto-download switch, and shows an interactive prompt instead when no user is signed in.
 * onCreateView binds the views and sizes the grid for the screen type. checkLoginAndLoad then
 * reads the user from MagazineDatabase and either shows the prompt or dims the grid, shows the
 * loading layout and posts FavouriteLoader one second later. FavouriteLoader fills the shared
 * purchases and allPurchases lists, which the search, sort and adapter code then read; the adapter
 * is built on allPurchases. Switch changes go to the server through requestAutoDownload, and
 * suppressSwitchEvent keeps switch changes made from code from being sent back.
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
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.GridSpacingItemDecoration;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AutoDownloadModel;
import com.talvarex.evrorex.models.Purchases;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.talvarex.evrorex.views.ListDialogFragment;

import app.adapters.MagazineContentAdapter;
import app.adapters.PurchasesAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteFragment extends Fragment implements SearchView.OnQueryTextListener, MarkerInterface  {

    MagazineDatabase db;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate and every later callback can use
     * it.
     */
    Context context;
    RecyclerView recyclerView;
    FrameLayout animateLayout;
    private LinearLayout emptyLayout;
    LinearLayout favouriteLayout, sortContainer, searchLayout;
    private GridLayoutManager layoutManager;
    /**
     * Loaded by checkLoginAndLoad; an empty or null user ID means no one is signed in, and the
     * click handler, sort dialog and loader all read it.
     */
    UserDetails userDetails;
    private PurchasesAdapter adapter;
    private TextView sortLabel;
    /**
     * Stays ASC when none of the three saved sort flags is set, so the grid then sorts A to Z.
     */
    private PurchasesFragment.SortOrder sortOrder = PurchasesFragment.SortOrder.ASC;
    /**
     * Indexed 0 to 2 in the same order as the SortOrder constants, because the dialog's selected
     * index is used directly as the enum ordinal.
     */
    public String[] sortTitles = new String[3];
    private ActionCallbacks host;
    private SearchView searchView;
    /**
     * Current full favourites list, which filtering and sorting read; the loader and the
     * recently-added sort replace it with a fresh database result rather than filling it in place.
     */
    List purchases = new ArrayList();
    /**
     * The list the adapter was created with, so items copied in here are what the grid shows after
     * refreshAdapter.
     */
    final List allPurchases = new ArrayList();
    private String screenType;
    SwitchCompat autoDownloadSwitch;
    RelativeLayout autoDownloadLayout;
    View interactiveLayout;
    // set while the switch is changed from code, so its listener does not send the change to the server
    boolean suppressSwitchEvent = false;

    /**
     * Must run after onCreateView has bound searchView; it registers this fragment as the query
     * listener and styles the inner text field and close button found by their support-library
     * ids.
     */
    private void configureSearchView() {
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Hind-Light.ttf"));
        // Follows the device locale's layout direction, so typed text in a right-to-left language
        // starts from the right edge.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        }else{
            searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        ImageView searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        searchEditText.setHint(getString(R.string.search_fav_magz_1));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));

        // Only the explicit night-mode setting selects the light text colour; any other default
        // mode gets black.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
          searchEditText.setTextColor(getResources().getColor(R.color.white87));
        }else{
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView do its default submit action; filtering already
        // happens on each keystroke in onQueryTextChange.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String s) {

        // Clearing the query puts the whole purchases list back, but only when it has items;
        // otherwise whatever the adapter last showed stays.
        if(s.isEmpty()) {
            if(purchases != null && !purchases.isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                adapter.replacePurchases(purchases);
            }
        }else{
            filterPurchases(s);
        }
        // True tells the SearchView the change was handled here.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement ActionCallbacks, or this cast throws
        // ClassCastException; the scroll listener reports to it.
        this.host = (ActionCallbacks) context;
        this.db = new MagazineDatabase(context);
        // Opens the database only if it is closed, so a shared open connection isn't opened a
        // second time.
        if (!db.getDatabase().isOpen()) {
            db.openDatabase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_layout, null);

        // A resource string that can differ by device configuration; updateLayoutManager picks the
        // column count from it, so it must be read before that call.
        screenType = getResources().getString(R.string.screen_type);

        favouriteLayout = v.findViewById(R.id.mLinearFavourite);
        emptyLayout = v.findViewById(R.id.mNothingFoundFavFrag);
        recyclerView =  v.findViewById(R.id.mGridFavourite);
        sortLabel = v.findViewById(R.id.curentSortFrag);
        sortContainer = v.findViewById(R.id.purchaseSortingContainerFrag);
        animateLayout = v.findViewById(R.id.favorite_list_animate_layout);
        searchView = v.findViewById(R.id.fav_magazine_searchView);
        autoDownloadSwitch = v.findViewById(R.id.auto_download_switch);
        autoDownloadLayout = v.findViewById(R.id.auto_download_layout);
        searchLayout = v.findViewById(R.id.fav_search_layout);
        interactiveLayout = v.findViewById(R.id.interactive_layout);

        TextView interactiveMessage = v.findViewById(R.id.interactive_text);
        ImageView interactiveImage = v.findViewById(R.id.interactive_image);
        Button interactiveButton = v.findViewById(R.id.interactive_button);

        interactiveMessage.setText(context.getResources().getString(R.string.interactive_favourite));
        interactiveButton.setText(context.getResources().getString(R.string.explore_now));
        interactiveImage.setImageResource(R.drawable.interactive_favourite);

        interactiveButton.setOnClickListener((view)->{

            HashMap<String, String> engagementParams = new HashMap<>();
            engagementParams.put("OS", "Android");
            engagementParams.put("Landing Page", "Search Page");
            engagementParams.put("Engagement", "MC - Favorite - Interactive");
            engagementParams.put("Page", "My Collections Page");

            AppUtils.trackEngagement(context, engagementParams);

            // Signed-in users go straight to search; others get the login screen with request code
            // 501 and the collection_store_instance preference set to false.
            if(userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                startActivity(new Intent(context, SearchNewActivity.class));
            }else
            {
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);

                Intent tostartLogin = new Intent(context, LoginNewActivity.class);
                startActivityForResult(tostartLogin, 501);

            }

        });

        // Order matters here: the grid needs screenType, checkLoginAndLoad needs every view bound,
        // and restoreSortOrder reads sortTitles, so it runs only after they are filled.
        updateLayoutManager();
        recyclerView.addOnScrollListener(new HideOnScrollListener() {

            @Override
            public void onHide() {
                // onHide and onShow forward scroll direction changes to the host activity; onHide
                // also closes the keyboard so it doesn't cover the list.
                if (host != null) {
                    host.onRefresh();
                }
                hideKeyboard();
            }


            @Override
            public void onShow() {
                if (host != null) {
                    host.onRetry();
                }
            }
        });
        checkLoginAndLoad();
        configureSearchView();
        sortTitles = new String[3];
        sortTitles[0] = context.getResources().getString(R.string.title_az);
        sortTitles[1] = context.getResources().getString(R.string.title_za);
        sortTitles[2] = context.getResources().getString(R.string.recently_added);
        sortContainer.setOnClickListener(view -> showSortDialog(sortTitles, context.getResources().getString(R.string.SORTBY)));

        restoreSortOrder();
        return v;
    }

    private void restoreSortOrder() {
        // The three preference flags are written as a one-hot set by showSortDialog and checked in
        // priority order; with none set, neither the order nor the label changes.
        boolean isSortAscending = UserPrefs.getInstance(getActivity()).getBoolean("favorites_a_z_flag", false);
        boolean isRecentlyReadSortDescending = UserPrefs.getInstance(getActivity()).getBoolean("favorites_z_a_flag", false);
        boolean isSortRecentlyRead = UserPrefs.getInstance(getActivity()).getBoolean("favorites_recently_read_flag", false);

        if (isSortAscending) {
            sortOrder = PurchasesFragment.SortOrder.ASC;
            sortLabel.setText(sortTitles[0]);
        } else if (isRecentlyReadSortDescending) {
            sortOrder = PurchasesFragment.SortOrder.DESC;
            sortLabel.setText(sortTitles[1]);
        } else if (isSortRecentlyRead) {
            sortOrder = PurchasesFragment.SortOrder.DATE;
            sortLabel.setText(sortTitles[2]);
        }
    }

    private void showSortDialog(String[] dialogTitles, String title) {
        ListDialogFragment dialogFragment = new ListDialogFragment(context, dialogTitles, title);
        dialogFragment.setSelectionListener((selected, label) -> {
            sortLabel.setText(label);
            // The selected index becomes the enum constant by ordinal, e.g. picking index 2
            // (recently added) gives DATE, so the titles must stay in enum declaration order.
            sortOrder = PurchasesFragment.SortOrder.values()[selected];
            switch (sortOrder) {
                case ASC:

                    HashMap<String, String> engageMap1 = new HashMap<>();
                    engageMap1.put("OS", "Android");
                    engageMap1.put("Engagement", "MC - Faves - Ascending Click");
                    engageMap1.put("Page", "My Collections Page");
                    AppUtils.trackEngagement(context, engageMap1);

                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_a_z_flag", true);
                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_z_a_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_recently_read_flag", false);
                    break;
                case DESC:

                    HashMap<String, String> engageMap2 = new HashMap<>();
                    engageMap2.put("OS", "Android");
                    engageMap2.put("Engagement", "MC - Faves - Descending Click");
                    engageMap2.put("Page", "My Collections Page");
                    AppUtils.trackEngagement(context, engageMap2);

                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_a_z_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_z_a_flag", true);
                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_recently_read_flag", false);
                    break;
                case DATE:

                    HashMap<String, String> engageMap3 = new HashMap<>();
                    engageMap3.put("OS", "Android");
                    engageMap3.put("Engagement", "MC - Faves - Recently Added Click");
                    engageMap3.put("Page", "My Collections Page");
                    AppUtils.trackEngagement(context, engageMap3);

                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_a_z_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_z_a_flag", false);
                    UserPrefs.getInstance(getActivity()).setBoolean("favorites_recently_read_flag", true);
                    break;
            }
            // Recently added is handled by reloading favourites from the database, while the two
            // name orders sort the in-memory list; in both cases the adapter gets the full list,
            // so any search text typed earlier is no longer applied.
            if(sortOrder.equals(PurchasesFragment.SortOrder.DATE)) {
                purchases.clear();
                String lanString =  UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
                purchases = db.getFavoriteMagazines(userDetails.getAgeRating(), lanString);
                adapter.replacePurchases(purchases);
            }
            else {
                sortPurchases(purchases);
                adapter.replacePurchases(purchases);
            }
        });
        dialogFragment.show(getChildFragmentManager(), "dialog");
    }

    private void sortPurchases(List purchases) {
        try {
            // PurchaseComparator reads sortOrder when each pair is compared, so the list follows
            // whatever order was just selected; any exception, such as a null magazine name, is
            // logged and the adapter then gets the list as it is.
            Collections.sort(purchases, new PurchaseComparator());
        }
        catch(Exception e) {
           ErrorReporter.logException(e);
         }
    }

    /**
     * Case-insensitive substring match on magazine names over the full purchases list, e.g. filter
     * "vog" keeps "Vogue"; no match clears the grid and shows the empty layout.
     */
    private void filterPurchases(String filter) {
        List filteredItems = new ArrayList();

        for (Purchases item : (List<Purchases>)purchases) {
            String title = item.getMagName().toLowerCase();
            if (title.contains(filter.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        if(!filteredItems.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            adapter.replacePurchases(filteredItems);
        }else
        {
            if(adapter != null){
                adapter.replacePurchases(new ArrayList());}
              emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raises the suppress flag before setChecked so the listener doesn't send the value back to
     * the server; the preference is stored too. The flag is raised only when the switch changes,
     * as only then does the listener run and clear it.
     */
    private void setAutoDownloadChecked(boolean isChecked) {
        suppressSwitchEvent = autoDownloadSwitch.isChecked() != isChecked;
        UserPrefs.getInstance(context).setBoolean("auto_download_enabled", isChecked);
        autoDownloadSwitch.setChecked(isChecked);
    }

    private class PurchaseComparator implements Comparator {
        /**
         * ASC and DESC compare names ignoring case with the arguments swapped for descending; DATE
         * compares the added-date strings as text, newest-first only when that text sorts like the
         * dates it holds.
         */
        public int compareByOrder(Purchases a, Purchases b) {
            switch (sortOrder) {
                case ASC:
                    return a.getMagName().compareToIgnoreCase(b.getMagName());
                case DESC:
                    return b.getMagName().compareToIgnoreCase(a.getMagName());
                case DATE:
                    return b.getMagAdddedDate().compareToIgnoreCase(a.getMagAdddedDate());
            }
            // Reached only when sortOrder matches none of the cases; returning 0 leaves such items
            // in their current order, because Collections.sort is stable.
            return 0;
        }

        @Override
        public int compare(Object o, Object t1) {
            return compareByOrder((Purchases)o, (Purchases)t1);
        }
    }

    /**
     * Hides all three content layouts first, so only the branch below decides which one appears.
     */
    public void checkLoginAndLoad(){

        favouriteLayout.setVisibility(View.GONE);
        interactiveLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        this.userDetails = db.getUserDetails();
        // Not signed in: shows the prompt, builds an empty adapter and stores "Logout" under
        // refreshMyCollection.
        if (this.userDetails.getUserID() == null || this.userDetails.getUserID().isEmpty()) {
            interactiveLayout.setVisibility(View.VISIBLE);
            refreshAdapter();

            UserPrefs.getInstance(context).putStringValue("refreshMyCollection","Logout");
        }
        else{
            // recyclerView is dimmed as the loader argument and animateLayout is the one shown,
            // which is the reverse of fadeOutAndHide's argument order.
            fadeInAndShow(recyclerView,animateLayout);
            // The Handler takes the looper of the main thread that runs onCreateView, so
            // FavouriteLoader later touches views on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new FavouriteLoader(this), 1000);
        }
    }

    /**
     * Skipped when the fragment is no longer added, which can happen because FavouriteLoader runs
     * a second after the post; the adapter is created once on allPurchases and later calls only
     * notify it.
     */
    final void refreshAdapter() {
        if (isAdded()!= false) {
            if(adapter == null) {
                adapter = new PurchasesAdapter(getActivity(), this, allPurchases);
                recyclerView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Multiplies by display density and rounds, e.g. 8 dp at density 2.0 gives 16 px; returns 0
     * when getResources throws because the fragment is not attached.
     */
    public int dpToPx(int dp) {
        try {

            float density = getResources().getDisplayMetrics().density;
            return Math.round((float) dp * density);
        }catch (Exception e){

            return 0;
        }
    }

    /**
     * Sends the auto-download request when a network transport is active; showErrors is true for
     * user toggles and false for the silent first fetch from FavouriteLoader.
     */
    final void requestAutoDownload(String userToken, HashMap<String, String> params, boolean showErrors) {
        if(AppUtils.hasActiveTransport(context)) {
            // Retrofit runs the call in the background and delivers onResponse and onFailure on
            // the Android main thread, so the callbacks can update the switch and show toasts.
            Call<AutoDownloadModel> callback = ApiServiceFactory.webUserService().getAndsetAutoDownload(userToken, params);

            callback.enqueue(new Callback<AutoDownloadModel>() {
                @Override
                public void onResponse(Call call, Response response) {
                    AutoDownloadModel downloadResponse = (AutoDownloadModel)response.body();

                    // Only status "1" with a non-empty autoDown value changes the switch, and only
                    // "Yes" in any letter case means on.
                    if (downloadResponse != null && downloadResponse.getStatus() != null && downloadResponse.getStatus().equals("1")) {

                        if (downloadResponse.getAutoDown() != null && !downloadResponse.getAutoDown().isEmpty()) {
                            setAutoDownloadChecked(downloadResponse.getAutoDown().equalsIgnoreCase("Yes"));
                        }

                    } else if (showErrors) {
                        // Flips the switch back after a user toggle that the server didn't
                        // confirm; e.g. a failed turn-on changes true to false, which raises the
                        // suppress flag so the listener neither resends it nor tracks it.
                        setAutoDownloadChecked(!autoDownloadSwitch.isChecked());
                        Toast.makeText(context, context.getResources().getString(R.string.some_thing_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    if (showErrors) {
                        setAutoDownloadChecked(!autoDownloadSwitch.isChecked());
                        Toast.makeText(context, context.getResources().getString(R.string.some_thing_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (showErrors) {
            setAutoDownloadChecked(!autoDownloadSwitch.isChecked());
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Brings showLayout to full opacity and fades loaderLayout out, removing it from layout only
     * when its fade ends.
     */
    final void fadeOutAndHide(View showLayout,View loaderLayout) {
        if (isAdded()) {
            showLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            loaderLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loaderLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }


    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment's root view token, so it needs the view to exist; it is called only
        // from the scroll listener on that view.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void fadeInAndShow (View loaderLayout, View showLayout) {
        // Dims loaderLayout to 30% and raises showLayout to full opacity; showLayout becomes
        // VISIBLE only when its animation ends.
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loaderLayout.animate()
                .alpha(0.3f)
                .setDuration(shortAnimationDuration)
                .setListener(null);

        showLayout.animate()
                .alpha(1f)
                .setDuration(shortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void updateLayoutManager() {
        // Removes the previous spacing decoration so that repeated calls replace the grid spacing
        // rather than stack it.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        // screenType "1" gives a fixed 2-column grid; "2" and "3" also depend on orientation, with
        // wider item spacing for larger screens.
        if (screenType.equalsIgnoreCase("1")) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(MagazineContentAdapter.PAGE_SIZE_SMALL), true, 0));
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (screenType.equalsIgnoreCase("2")) {
            // 3 columns in portrait, 5 in landscape
            int columnNumber = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnNumber, dpToPx(MagazineContentAdapter.PAGE_SIZE_MEDIUM), true, 0));
            layoutManager = new GridLayoutManager(getContext(), columnNumber);
        }else if (screenType.equalsIgnoreCase("3")) {
            // 4 columns in portrait, 6 in landscape
            int columnNumber = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnNumber, dpToPx(MagazineContentAdapter.PAGE_SIZE_LARGE), true, 0));
            layoutManager = new GridLayoutManager(getContext(), columnNumber);
        }
        // Declares that item changes don't resize the RecyclerView, which lets it skip a full
        // relayout when adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Entry point for outside callers; it only redraws the adapter from allPurchases and does not
     * reload the database.
     */
    public void refresh(){
        refreshAdapter();
    }
}
