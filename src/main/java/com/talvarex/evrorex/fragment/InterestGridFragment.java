/*
 * Shows interest categories in a RecyclerView grid and keeps the user's picks as a comma-separated
 * id string in the "mag_orderid" preference. onCreateView sets up the grid and header views, opens
 * the local database, starts a background category load (database first, API only when nothing is
 * stored and the device is online) and builds an adapter that marks categories whose ids appear in
 * the stored string. Each tap in a CategoryViewHolder flips a Category's selected flag, restyles
 * the cell, logs an engagement event, rewrites the stored id string through updateOrderIds and
 * reports the change and the new count to the host's listener. The categories list is shared
 * state: the loader fills it, populateAdapter reads it and the click handler indexes it by adapter
 * position.
 */
package com.talvarex.evrorex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.InterestTopicsActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SettingsActivity;
import com.talvarex.evrorex.api.ApiClientHolder;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.database.MagazineDatabase;
import retrofit2.Call;

/**
 * Displays a list of categories in a grid and lets the user select interests.
 **/
@SuppressLint("NewApi")
public class InterestGridFragment extends Fragment {

    /**
     * Callbacks for a host activity that implements this interface; every call site checks for
     * null, so a host that doesn't implement it simply receives nothing.
     */
    public interface OnInterestChangeListener {
        void onSelectionCountChanged(int totalSelected);

        void onCategorySelectionChanged(String categoryId, boolean selected);

        void onFragmentCreated(String fragmentName);
    }

    /**
     * Rebuilt on each populateAdapter call that finds a stored id string; it then holds every
     * non-null category in list order, with the stored ones flagged selected, and backs the
     * adapter.
     */
    private final ArrayList selectedCategories = new ArrayList();
    private OnInterestChangeListener listener;
    private CategoryAdapter categoryAdapter;
    private Context context;
    private Point screenSize;
    private int itemWidth;
    private int itemHeight;
    private int wideItemWidth;
    private int itemSpacing;
    private GridLayoutManager gridLayoutManager;

    /**
     * Category key passed to the database and the loader; this class only ever assigns "1", which
     * is also the value that makes populateAdapter restore and updateOrderIds store the selection.
     */
    private String gridType = "1";
    private String screenType = "";

    private RecyclerView recyclerView;
    private TextView swipeTextView;
    private TextView dummyTextView;
    private TextView noInternetTextView;

    private MagazineDatabase localDatabase;
    /**
     * Shared by the background loader, populateAdapter and the click handler, which reads it with
     * the adapter position, so its order has to line up with the adapter's items.
     */
    private ArrayList categories = new ArrayList();
    private TextView labelTextView;
    private TextView myInterestTextView;
    private View dividerLine;
    /**
     * Value of the "fromSettings" argument; "settings" changes which header views show and keeps
     * the stored ids when the last one is deselected.
     */
    private String source = "";
    private String userUuid = "";
    private LoadingDialog loadingDialog;

    public InterestGridFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the host implements the interface; otherwise it stays null
        // and all callbacks are skipped.
        if (context instanceof OnInterestChangeListener) {
            listener = (OnInterestChangeListener) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            // Identifies the showing fragment to the host by its fully qualified class name.
            listener.onFragmentCreated(InterestGridFragment.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        gridType = "1";
        // The dialog is shown before any view exists and is dismissed in onStart.
        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.show();
        if (getArguments() != null) {
            // Without arguments source keeps its empty default, which selects the non-settings
            // header layout.
            source = getArguments().getString("fromSettings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews reads source from onCreate and creates the layout manager,
        // onViewReady opens the database and starts the async load, and populateAdapter then
        // builds a first adapter from memory or the database; the loader calls populateAdapter
        // again when it finishes.
        View rootView = inflater.inflate(R.layout.grid_fragment, null);
        initViews(rootView); // initialize views
        onViewReady(rootView); // set data/adapter
        populateAdapter(gridType); // If any category checked updating to tick
        calculateDimensions();
        return rootView;
    }

    /**
     * Derives cell sizes from screen width: width/5 for square items, width/2.5 for wide ones and
     * spacing equal to the item width; a 1080 px screen gives 216×216 items, 432 px wide items and
     * 216 px spacing.
     */
    private void calculateDimensions() {
        screenSize = AppUtils.getScreenSize(context);
        float screenWidth = screenSize.x;
        itemWidth = (int) (screenWidth / 5.0F);
        itemHeight = itemWidth;
        wideItemWidth = (int) (screenWidth / 2.5);
        itemSpacing = itemWidth;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Every cell gets a 30 px gap on its right and bottom.
        recyclerView.addItemDecoration(new SpacingItemDecoration(30));
        screenType = context.getString(R.string.screen_type);
        // Column count depends on orientation and the screen_type resource: portrait uses 2
        // columns for type "1" and 3 otherwise; landscape assigns 4 columns when the type is not
        // "1".
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equalsIgnoreCase("1"))
                gridLayoutManager = new GridLayoutManager(context, 2);
            else
                gridLayoutManager = new GridLayoutManager(context, 3);
        } else {
            if (!screenType.equalsIgnoreCase("1"))
                gridLayoutManager = new GridLayoutManager(context, 4);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        swipeTextView = rootView.findViewById(R.id.swipe_textView);
        dummyTextView = rootView.findViewById(R.id.dummyTextView);
        labelTextView = rootView.findViewById(R.id.mTxtLabel);
        myInterestTextView = rootView.findViewById(R.id.mTxtMyInterest);
        LinearLayout container = rootView.findViewById(R.id.container);
        dividerLine = rootView.findViewById(R.id.line);

        noInternetTextView = rootView.findViewById(R.id.txt_no_internet);
        TextView continueButton = rootView.findViewById(R.id.continueBtn);
        View viewLine = rootView.findViewById(R.id.viewLine);
        // From settings, the "my interest" heading replaces the label and the divider is hidden.
        if (source.equals("settings")) {
            labelTextView.setVisibility(View.GONE);
            myInterestTextView.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.GONE);
        } else {
            labelTextView.setVisibility(View.VISIBLE);
        }

        // Offline, the no-internet message replaces the continue button and its separator;
        // loadCategories makes the same check and skips loading.
        if (AppUtils.hasActiveTransport(getActivity())) {
            noInternetTextView.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            noInternetTextView.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);

        }
    }

    // Loads categories from the local database or, if none are stored, from the API (only when online)
    private void loadCategories(final String key) {
        if (AppUtils.hasActiveTransport(getActivity())) {
            // doInBackground's boolean result decides in onPostExecute whether the adapter is
            // rebuilt; false leaves the grid as it was.
            new CoroutineAsyncTask<String, Void, Boolean>("getCatItems") {

                @Override
                public Boolean doInBackground(String... catkeys) {

                    String catkey = catkeys[0];
                    ArrayList<Category> existingCategories = localDatabase.getCategories(catkey); // categories from DB
                    // Stored categories skip the API call; the list is taken from
                    // getFavoriteCategories for the same key.
                    if (existingCategories.size() > 0) {
                        categories = localDatabase.getFavoriteCategories(catkey);
                        return true;
                    } else {
                        List<Category> result = null;
                        try {
                            ApiServices apiService = ApiClientHolder.magServicesTimedAlt();
                            HashMap<String, Object> inputParams = new HashMap<>();
                            // The request language is the device locale's language code, with "en"
                            // when it is empty.
                            String languageCode = Locale.getDefault().getLanguage();
                            if (languageCode == null || languageCode.equalsIgnoreCase(""))
                                languageCode = "en";
                            inputParams.put("lang", languageCode);
                            inputParams.put("sid", localDatabase.getUserDetails().getStoreID());
                            // Currency defaults to "USD". "AED" or "SAR" always send
                            // adult_restrict=1; "USD" sends it only when the defaultStore
                            // preference equals an entry of the comma-separated
                            // adultRestrictCountries preference, e.g. store "12" with list
                            // "4,12,30" matches on the second entry; any other currency sends no
                            // adult_restrict key.
                            String currencyVal = UserPrefs.getInstance(context).getStringWithDefault("sku_currency", "USD");
                            if (currencyVal.equals("AED") || currencyVal.equals("SAR")) {
                                inputParams.put("adult_restrict", 1);
                            } else if (currencyVal.equals("USD")) {
                                String currentStoreID = UserPrefs.getInstance(context).getStringPref("defaultStore");
                                String countryAdultRestrict = UserPrefs.getInstance(context).getStringPref("adultRestrictCountries");
                                // Entries are compared exactly and case-sensitively, so a space
                                // after a comma prevents a match.
                                List<String> lstRestrictCountries = Arrays.asList(countryAdultRestrict.split(","));
                                if (!lstRestrictCountries.isEmpty()) {
                                    for (int i = 0; i < lstRestrictCountries.size(); i++) {
                                        AppUtils.logMessage("lstRestrictCountries.get(i): " + lstRestrictCountries.get(i) + "Default Store : " + currentStoreID);
                                        if (currentStoreID.equals(lstRestrictCountries.get(i))) {
                                            AppUtils.logMessage("lstRestrictCountries.get(i) = Restricted : " + lstRestrictCountries.get(i));
                                            inputParams.put("adult_restrict", 1);
                                        }
                                    }

                                }
                            }
                            final Call<List<Category>> entryList = apiService.getCategories(inputParams);
                            // execute() blocks until the response arrives; the body is saved under
                            // the key and the list is re-read from the database, so both paths
                            // fill categories from the same query.
                            result = entryList.execute().body();
                            localDatabase.saveCategories(catkey, result); // inserting categories into db
                            categories = localDatabase.getFavoriteCategories(catkey);
                            return true;

                        } catch (IOException e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                            return false;
                        }
                    }
                }

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // Rebuilds the adapter from the categories just loaded.
                        populateAdapter(key);
                    }
                }
            }.execute(key);
        }
    }

    private void populateAdapter(String key) {
        // Cleared first so repeated calls don't pile up duplicate entries.
        selectedCategories.clear();
        // Creates and opens the database itself, so the method works whichever caller reaches it
        // first.
        if (localDatabase == null) {
            localDatabase = new MagazineDatabase(context);
        }
        if (!localDatabase.getDatabase().isOpen()) {
            localDatabase.openDatabase();
        }

        UserDetails userDetails = localDatabase.getUserDetails();

        if (userDetails != null) {
            userUuid = userDetails.getUuID();
        } else {
            userUuid = null;
        }
        String oreder_id = "";
        // Each call resets the working "mag_orderid" string to the saved "mag_temp_selected"
        // value, so ids written by updateOrderIds since the last save are replaced when the
        // adapter is rebuilt.
        UserPrefs.getInstance(context).putStringValue("mag_orderid", UserPrefs.getInstance(context).getStringPref("mag_temp_selected"));
        // Only key "1" restores a selection, and whatever the uuid it reads "mag_orderid"; other
        // keys start from an empty string and take the database branch below.
        if (key.equals("1")) {
            if (userUuid != null && !userUuid.equalsIgnoreCase(""))
                oreder_id = UserPrefs.getInstance(context).getStringPref("mag_orderid");
            else
                oreder_id = UserPrefs.getInstance(context).getStringPref("mag_orderid");
        } else {
            oreder_id = "";
        }
        // A stored string such as "3,9" flags the categories with ids "3" and "9" selected by
        // exact string match; the other categories are still added, with their flags left as they
        // were.
        if (oreder_id.length() > 0 || !oreder_id.equalsIgnoreCase("")) {
            String[] orderArray = oreder_id.split(",");
            for (int i = 0; i < categories.size(); i++) {
                Category category = (Category) categories.get(i);
                if (category != null) {
                    if (Arrays.asList(orderArray).contains(category.getCategory_id())) {
                        category.setSelected(true);
                        selectedCategories.add(category);
                    } else {
                        selectedCategories.add(category);
                    }
                }
            }
            categoryAdapter = new CategoryAdapter(selectedCategories);
            recyclerView.setAdapter(categoryAdapter);

        } else {
            // With no stored ids, an adapter is built only when the database has categories for
            // the key, from the favorites query; otherwise the current adapter stays.
            if (localDatabase.getCategories(key).size() > 0) {
                categories = localDatabase.getFavoriteCategories(key);
                categoryAdapter = new CategoryAdapter(categories);
                recyclerView.setAdapter(categoryAdapter);
            }
        }
    }
    ///////////////////////////////////////
    ///  [Keeping track of clicked data] ///
    ///////////////////////////////////////

    private void updateOrderIds(String values, String name, int position) {
        // The flag comes from the adapter, so callers must update the item first, as onClick does
        // with setItemSelected. Selecting appends the id, so "3,7" plus "9" becomes "3,7,9";
        // deselecting rebuilds the string without entries equal to the id ignoring case, so
        // "3,7,9" minus "7" becomes "3,9".
        boolean isSelected = ((CategoryAdapter) recyclerView.getAdapter()).getCategory(position).isSelected();
        String selected = "";
        if (isSelected) {
            String order_id = "";
            // An empty stored value takes the id alone, so no leading comma is stored.
            if (UserPrefs.getInstance(context).getStringPref("mag_orderid").length() != 0) {
                order_id = UserPrefs.getInstance(context).getStringPref("mag_orderid") + "," + values;
            } else {
                order_id = values;
            }
            UserPrefs.getInstance(context).putStringValue("mag_orderid", order_id);
            String[] orderArray = UserPrefs.getInstance(context).getStringPref("mag_orderid").split(",");
            // Builds a copy with a leading comma, such as ",3,7,9", which is stripped below.
            for (int i = 0; i < orderArray.length; i++) {
                selected = selected + "," + orderArray[i];
            }
        } else {
            String[] orderArray = UserPrefs.getInstance(context).getStringPref("mag_orderid").split(",");
            for (int i = 0; i < orderArray.length; i++) {
                if (!orderArray[i].equalsIgnoreCase(values)) {
                    selected = selected + "," + orderArray[i];
                }
            }
        }
        // For grid type "1" the stripped string is stored, and the swipe text shows awsome_swipe
        // at four or more ids and gridview_TitleText below that. Deselecting the only id, e.g. "5"
        // minus "5", leaves selected empty, so the stored value is cleared unless opened from
        // settings, where the previous value stays.
        if (this.gridType.equals("1")) {
            if (selected.length() > 0) {
                selected = selected.substring(1, selected.length());
                UserPrefs.getInstance(context).putStringValue("mag_orderid", selected);
                if (selected.split(",").length >= 4) {
                    swipeTextView.setText(getResources().getString(R.string.awsome_swipe));
                } else {
                    swipeTextView.setText(getResources().getString(R.string.gridview_TitleText));
                }
            } else {
                if (!source.equals("settings")) {
                    UserPrefs.getInstance(context).putStringValue("mag_orderid", "");
                }
            }
        }
    }

    private void onViewReady(View rootView) {
        // The database is opened before loading; a null root skips the load.
        localDatabase = new MagazineDatabase(context);
        if (!localDatabase.getDatabase().isOpen()) {
            localDatabase.openDatabase();
        }
        if (rootView == null) {
            return;
        }
        // Starts the async load for the current grid type; it does nothing offline.
        loadCategories(gridType);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only applies once the view exists. Screen types other than "1" get a new manager with 3
        // columns in portrait and 4 in landscape; otherwise the current manager is set again.
        if (recyclerView != null) {
            // re-measure the columns
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (!screenType.equalsIgnoreCase("1"))
                    gridLayoutManager = new GridLayoutManager(context, 3);
            } else {
                if (!screenType.equalsIgnoreCase("1"))
                    gridLayoutManager = new GridLayoutManager(context, 4);
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismisses the dialog shown in onCreate once the fragment starts; the background load may
        // still be running at this point.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Nested class which represents a view holder for a category item.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleTextView;
        public final ImageView tickMarkImage;
        public final FrameLayout parentFrame;


        /**
         * The whole cell is the click target; the title is fixed at 12 sp, and its selected state
         * lets a marquee-ellipsized title scroll.
         */
        public CategoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.titleTextView = view.findViewById(R.id.item_title);
            titleTextView.setTextSize(12);
            titleTextView.setSelected(true);
            tickMarkImage = view.findViewById(R.id.tick_mark_img);
            parentFrame = view.findViewById(R.id.parentFrame);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            final ImageView image = v.findViewById(R.id.trasculent_img);
            TextView textView = v.findViewById(R.id.item_title);
            ImageView imageView = v.findViewById(R.id.tick_mark_img);

            // The new state is the inverse of the Category's current flag, so selected == false
            // means this tap removes an interest.
            boolean selected = !((Category) categories.get(position)).isSelected();
            if (selected == false) {

                // Analytics depend on the host: a settings screen logs a fixed "My Interests
                // Remove" event, the topics activity logs the category name, and other hosts log
                // nothing.
                if (getActivity() instanceof SettingsActivity) {
                    //Payload sending;
                    HashMap<String, String> payload = new HashMap<String, String>();
                    payload.put("OS", "Android");
                    payload.put("Landing Page", "My Interests Page");
                    payload.put("Engagement", "SP - My Interests Remove");
                    payload.put("Page", "Settings Page");
                    AppUtils.trackEngagement(context, payload);

                } else if (getActivity() instanceof InterestTopicsActivity) {
                    HashMap<String, String> payload = new HashMap<String, String>();
                    payload.put("OS", "Android");
                    payload.put("Engagement", "SE - Interests Remove - " + ((Category) categories.get(position)).getName());
                    payload.put("Page", "Stories Edit Page");
                    AppUtils.trackEngagement(context, payload);

                }

                // The cell is restyled directly rather than rebound, matching bindCategory's
                // unselected look, and the flag is set on both the adapter item and the list entry
                // before updateOrderIds reads it.
                categoryAdapter.setItemSelected(position, false);
                ((Category) categories.get(position)).setSelected(false);
                parentFrame.setBackgroundResource(R.drawable.interest_un_select);
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    titleTextView.setTextColor(getResources().getColor(R.color.white87));
                } else {
                    titleTextView.setTextColor(getResources().getColor(R.color.black));
                }
                imageView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCategorySelectionChanged(((Category) categories.get(position)).getCategory_id(), false);
                }
                updateOrderIds(((Category) categories.get(position)).getCategory_id(), ((Category) categories.get(position)).getName(), position);
            } else {

                if (getActivity() instanceof SettingsActivity) {
                    //Payload sending;
                    HashMap<String, String> payload = new HashMap<String, String>();
                    payload.put("OS", "Android");
                    payload.put("Landing Page", "My Interests Page");
                    payload.put("Engagement", "SP - My Interests Add");
                    payload.put("Page", "Settings Page");
                    AppUtils.trackEngagement(context, payload);

                } else if (getActivity() instanceof InterestTopicsActivity) {
                    HashMap<String, String> payload = new HashMap<String, String>();
                    payload.put("OS", "Android");
                    payload.put("Engagement", "SE - Interests Add - " + ((Category) categories.get(position)).getName());
                    payload.put("Page", "Stories Edit Page");
                    AppUtils.trackEngagement(context, payload);

                }

                // Same sequence for adding: the adapter flag is set before updateOrderIds runs,
                // and the cell takes bindCategory's selected look.
                categoryAdapter.setItemSelected(position, true);
                ((Category) categories.get(position)).setSelected(true);
                parentFrame.setBackgroundResource(R.drawable.interest_select);
                textView.setTextColor(getResources().getColor(R.color.white));
                imageView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onCategorySelectionChanged(((Category) categories.get(position)).getCategory_id(), true);
                }
                updateOrderIds(((Category) categories.get(position)).getCategory_id(), ((Category) categories.get(position)).getName(), position);
            }

            if (listener != null) {
                // The count comes from the stored string. Splitting an empty string yields one
                // empty element, so an empty value is counted as 0.
                String oreder_id = UserPrefs.getInstance(context).getStringPref("mag_orderid");
                String[] orderArray = oreder_id.split(",");
                int totalSelected = oreder_id.isEmpty() ? 0 : orderArray.length;
                // The count reflects the string as updateOrderIds left it, so "3,9" reports 2.
                listener.onSelectionCountChanged(totalSelected);
            }
        }
    }

    /**
     * Adapter that is a data source responsible for creating the category item view holders.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        /**
         * Filled by addAll in the constructor, so later reassignment or clearing of the source
         * list doesn't change what the adapter shows.
         */
        private List items = new ArrayList<>();

        private ImageLoader layoutHelper;

        public CategoryAdapter(List items) {
            this.items.addAll(items);
            this.layoutHelper = new ImageLoader(InterestGridFragment.this.getContext());
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid_myinterest, null);
            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((CategoryViewHolder) holder, position);
        }

        public void bindViewHolder(CategoryViewHolder holder, int position) {
            Object item = items.get(position);
            bindCategory(holder, item);
        }

        void bindCategory(CategoryViewHolder holder, Object item) {
            if (item instanceof Category) {
                Category curItem = (Category) item;
                TextView textView = holder.titleTextView;

                // Upper-casing with Locale.ENGLISH keeps titles the same whatever the device
                // locale, avoiding rules such as the Turkish dotless i.
                textView.setText(curItem.getName().toUpperCase(Locale.ENGLISH));

                // Selected cells get the select background, white text and a visible tick;
                // unselected ones get the unselect background, white87 text in forced night mode
                // or black otherwise, and no tick. onClick applies the same styling when a cell is
                // tapped.
                if (curItem.isSelected()) {
                    holder.parentFrame.setBackgroundResource(R.drawable.interest_select);
                    textView.setTextColor(getResources().getColor(R.color.white));
                    holder.tickMarkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.parentFrame.setBackgroundResource(R.drawable.interest_un_select);
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        textView.setTextColor(getResources().getColor(R.color.white87));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.black));
                    }

                    holder.tickMarkImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Changes only the model flag; no notify call follows, so the caller restyles the visible
         * cell itself.
         */
        public void setItemSelected(int position, boolean isSelected) {
            ((Category) items.get(position)).setSelected(isSelected);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public Category getCategory(int position) {
            return (Category) items.get(position);
        }
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets spacing pixels on its right and bottom and none on its left or top,
            // e.g. the 30 px passed in initViews.
            outRect.right = outRect.bottom = spacing;
        }
    }

}
