/*
 * Shows a searchable list of stores and reports the chosen store and the search empty-state to the
 * hosting context, which must implement StoreListener. onCreateView shows a loading dialog. It
 * then either fetches the stores in the background or shows a no-internet panel, and tapping that
 * panel retries. fetchedStores caches the fetched list, so a later fetch skips the network once it
 * holds items. showStores copies the list into allStores, and each query change filters allStores
 * by lowercase name substring and pushes the matches to the adapter. The selected store id and
 * position come from the fragment arguments and are updated on each selection.
 */
package com.talvarex.evrorex.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.views.LoadingDialog;

import app.adapters.StoresAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryStoresFragment extends Fragment implements SearchView.OnQueryTextListener, StoresAdapter.StoreSelectListener {

    private SearchView searchView;
    private View rootView;
    private StoresAdapter storeAdapter;
    private StoreListener listener;
    private RecyclerView storesRecyclerView;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Unfiltered list of the stores last passed to showStores. It is filtered on each search and
     * restored when the query is cleared.
     */
    private ArrayList allStores = new ArrayList();
    private LinearLayout noInternetLayout;
    private LinearLayout searchLayout;

    /**
     * Id and list position of the selected store. onCreate sets them from the arguments and
     * onStoreSelected changes them. They are passed to each new adapter and to each unfiltered
     * update.
     */
    private String storeId = "";
    private int selectedPosition = 0;
    /**
     * Filled by storeTask's background step. While it holds items, later storeTask runs, such as a
     * retry from the no-internet panel, skip the network call and redisplay this list.
     */
    private ArrayList<Stores> fetchedStores = new ArrayList<>();

    /**
     * The adapter is built from its own copy (stores2), while allStores keeps the full set for
     * later filtering. A new adapter and layout manager replace the old ones on each call. The
     * loading dialog is dismissed here because every fetch ends in this method.
     */
    private void showStores(ArrayList<Stores> stores) {
        ArrayList stores2 = new ArrayList();
        stores2.addAll(stores);
        allStores.clear();
        allStores.addAll(stores);

        storeAdapter = new StoresAdapter(context, stores2, selectedPosition, this, storeId);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        storesRecyclerView.setLayoutManager(linearLayoutManager);
        storesRecyclerView.setAdapter(storeAdapter);

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Expects an already lowercased query. Each store name is lowercased and matched by substring,
     * so the query "ma" keeps both "Malta" and "Germany". No matches sends setEmptyState2(true).
     * The matches go to the adapter with position 0 rather than selectedPosition.
     */
    private void filterStores(String query) {
        ArrayList filtered = new ArrayList();
        for (Stores item : (ArrayList<Stores>) allStores) {
            if (item.getStore_name().toLowerCase().contains(query))
                filtered.add(item);
        }
        if (filtered.size() == 0) {
            if (listener != null)
                listener.setEmptyState2(true);
        } else {
            if (listener != null)
                listener.setEmptyState2(false);
        }
        // The adapter exists only after the first showStores, so typing before the fetch finishes
        // changes only the empty state.
        if (storeAdapter!=null)
            storeAdapter.updateStores(storeId, filtered, 0);
    }

    /**
     * Needs rootView and loadingDialog to be set first, which onCreateView does. With a connection
     * it shows the list and the search bar and starts the fetch. Without one it hides both and
     * shows the no-internet panel.
     */
    private void initViews() {
        storesRecyclerView = rootView.findViewById(R.id.languagesRecyclerview);
        searchView = rootView.findViewById(R.id.categorySearchView);
        noInternetLayout = rootView.findViewById(R.id.noInternet);
        searchLayout = rootView.findViewById(R.id.searchLayout);
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap repeats the connected branch below only when a connection is now
                // available; otherwise the tap does nothing.
                if (AppUtils.hasActiveTransport(getContext())) {
                    if (loadingDialog != null & !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    storesRecyclerView.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    storeTask();
                    setupSearchView();
                }
            }
        });
        if (AppUtils.hasActiveTransport(getContext())) {
            if (loadingDialog!=null & !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            storesRecyclerView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            storeTask();
            setupSearchView();
        } else {
            if (loadingDialog != null & loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
            storesRecyclerView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onCreate reads the two values back under the same keys, "store_id" and "selected_pos".
     */
    public static CountryStoresFragment newInstance(String storeID, int position) {
        CountryStoresFragment fragment = new CountryStoresFragment();
        Bundle args = new Bundle();
        args.putString("store_id", storeID);
        args.putInt("selected_pos", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the search field expanded, with this fragment as its text listener, then styles the
     * inner EditText with a font asset, hint, text colour, size and padding. It runs every time a
     * fetch starts, so these settings are reapplied each time.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Hind-Light.ttf"));
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        // Sets the cursor drawable through reflection on TextView's private field. Any failure is
        // only printed, and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText.setHint(getString(R.string.search_country));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        // 2 is AppCompatDelegate.MODE_NIGHT_YES, so the light text colour is used only when night
        // mode is forced as the app default.
        if (AppCompatDelegate.getDefaultNightMode() == 2) {
            searchEditText.setTextColor(getResources().getColor(R.color.white87));
        } else {
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        searchEditText.setTextSize(14.0f);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    /**
     * Runs the fetch off the main thread, then displays the result in onPostExecute.
     */
    private void storeTask() {
        new CoroutineAsyncTask<Void, Void, Void>("storeTask") {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground(Void... params) {
                if (fetchedStores == null || fetchedStores.size() == 0) {
                    try {
                        List stores = (List) ApiServiceFactory.evrorexMagServices()
                                .getStores().execute().body();
                        if (stores != null && stores.size() > 0) {
                            // Collections.sort uses natural ordering, so a non-Comparable element
                            // throws. The catch below handles that, and the cache stays as it was.
                            Collections.sort(stores);
                            fetchedStores = (ArrayList<Stores>) stores;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void resultValue) {
                if (fetchedStores != null && fetchedStores.size() > 0) {
                    if (listener != null)
                        listener.setEmptyState2(false);
                }
                // Runs even when nothing was fetched, so an empty result still replaces the
                // adapter and dismisses the loading dialog.
                showStores(fetchedStores);
            }
        }.execute();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (query != null && !query.equals("")) {
            String searchQuery = query.toLowerCase();
            filterStores(searchQuery);
        } else {
            if (listener != null)
                listener.setEmptyState2(false);
            if (storeAdapter!=null)
                storeAdapter.updateStores(storeId, allStores, selectedPosition);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public void onStoreSelected(String storeID, int position, String storeName) {
        selectedPosition = position;
        storeId = storeID;
        if (listener != null)
            listener.onStoreChanged(storeId, selectedPosition, storeName);
    }

    /**
     * Implemented by the hosting context, which onAttach casts. setEmptyState2 gets true when a
     * search matches nothing, and false when there are matches or the query is cleared.
     */
    public interface StoreListener {
        void onStoreChanged(String storeId, int selectedPosition, String storeName);
        void setEmptyState2(boolean state2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement StoreListener.
        listener = (StoreListener) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeId = getArguments().getString("store_id");
            selectedPosition = getArguments().getInt("selected_pos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_paper_country, container, false);
        // The dialog is shown before initViews, which leaves it up for the fetch or hides it when
        // offline.
        loadingDialog = new LoadingDialog(context);
        if (!loadingDialog.isShowing() & true) {
            loadingDialog.show();
        }
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so later task callbacks and searches skip the host
        // calls.
        if (listener != null)
            listener = null;
    }
}
