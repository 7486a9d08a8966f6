/*
 * Shows a grid of categories that the user picks or unpicks, and keeps the picked ids as a
 * comma-separated string in UserPrefs under "mag_orderid". onCreate shows a loading dialog.
 * onCreateView builds the views, opens the MagazineDatabase, starts a background fetch of
 * categories (from the cache, or from the API and then cached) and fills the grid from the current
 * list, which is filled again when the fetch ends. A tap flips a category's selected flag,
 * restyles the cell, tells the host through GridActionListener and rewrites the stored id string.
 * In mode "1" it also starts a background download of that category's magazines into the database.
 * Column count and image sizes follow the orientation and the screen_type string resource.
 */
package com.talvarex.evrorex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SettingsActivity;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.CategoryMagazines;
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

import retrofit2.Call;

@SuppressLint("NewApi")
public class GridFragment extends Fragment {

    /**
     * Column count used for screen type "1" in both orientations.
     */
    private static final int SPAN_COUNT = 2;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Replaced wholesale by fetch results or database loads; the click handler indexes it by
     * adapter position.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    private MagazineDatabase database;
    private GridAdapter adapter;
    /**
     * Set to "1" here and again in onCreate, and never changed elsewhere in this class, so the
     * mode "1" branches below are the ones that run.
     */
    private String mode = "1";
    private TextView txtSwipe,dummyText, txtMyInterest;
    private GridActionListener actionListener;
    /**
     * Pixel sizes filled by calculateSizes and read by resizeItemImage; they stay 0 until
     * calculateSizes has run.
     */
    private int itemHeight;
    private int itemWidth, squareHeight;
    private int twiceHeight;
    private Point screenSize;
    private GridLayoutManager layoutManager;
    /**
     * Cleared at the start of each populateGrid, then refilled and handed to a new adapter when a
     * stored selection exists.
     */
    private final ArrayList<Category> selectedValues = new ArrayList<Category>();
    private LoadingDialog loadingDialog;
    /**
     * Equals "settings" when the fragment is opened from the settings screen, which switches the
     * header styling in initViews.
     */
    private String source = "";
    private View line;

    private TextView txtLabel;
    private String uuid = "";
    private String screenType = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement the interface, so every
        // callback below is guarded by a null check.
        if (context instanceof GridFragment.GridActionListener) {
            actionListener = (GridFragment.GridActionListener) getActivity();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Closes the dialog that onCreate opened, once the fragment becomes visible.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for later use by the database, the preferences, the toasts and the layout managers.
        context = getActivity();
        mode = "1";

        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.show();

        // Without arguments, source keeps its empty default and the non-settings header is used.
        if (getArguments() != null) {
            source = getArguments().getString("fromSettings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initViews creates recyclerView, which populateGrid (run directly and
        // from the fetch callback) needs.
        View view = inflater.inflate(R.layout.grid_fragment, null);
        initViews(view);

        // Also starts the asynchronous category fetch. Its result calls populateGrid again later.
        setupDatabase(view);
        // Runs against whatever categories holds now (an empty list on first creation), so the
        // grid may stay empty until the fetch finishes or a cached list is loaded.
        populateGrid(mode);
        // Holders are created during layout, after this method returns, so these sizes are in
        // place before resizeItemImage first reads them.
        calculateSizes();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (actionListener != null) {
            // Reports this fragment's class name to the host once the activity exists.
            actionListener.onFragmentAttached(GridFragment.class.getName());
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Adds 15 px to the right of and below each cell; nothing is added on the left or top.
        recyclerView.addItemDecoration(new SpacingDecoration(15));
        screenType = context.getString(R.string.screen_type);

        // Portrait uses 2 columns for screen type "1" and 3 otherwise. Landscape uses 4 for types
        // other than "1" and 2 for "1".
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equalsIgnoreCase("1")) {
                layoutManager = new GridLayoutManager(context, SPAN_COUNT);
            } else {
                layoutManager = new GridLayoutManager(context, 3);
            }

        } else {
            if (!screenType.equalsIgnoreCase("1")) {
                layoutManager = new GridLayoutManager(context, 4);
            } else {
                layoutManager = new GridLayoutManager(context, SPAN_COUNT);
            }

        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        txtSwipe = (TextView) view.findViewById(R.id.swipe_textView);
        dummyText = (TextView) view.findViewById(R.id.dummyTextView);
        txtLabel = (TextView) view.findViewById(R.id.mTxtLabel);
        txtMyInterest = (TextView) view.findViewById(R.id.mTxtMyInterest);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        line = view.findViewById(R.id.line);

        // In settings the container turns grey, the label and divider hide and the "my interest"
        // text shows.
        if(source.equals("settings")){
            container.setBackgroundColor(getResources().getColor(R.color.background_grey));
            txtLabel.setVisibility(View.GONE);
            txtMyInterest.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        }else{
            txtLabel.setVisibility(View.VISIBLE);
        }


    }

    private void setupDatabase(View view) {

        database = new MagazineDatabase(context);

        // Opens the database only when it is not already open, so repeated calls reuse the open
        // connection.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        // With no view, the database is still opened but no fetch starts.
        if (view == null) {
            return;
        }

        fetchCategories(mode);

    }

    private void calculateSizes() {
        screenSize = AppUtils.getScreenSize(context);
        // Sizes scale with screen width: at x = 1080, itemHeight, itemWidth and squareHeight are
        // 216 and twiceHeight is 432.
        itemHeight = (int) (screenSize.x / 5f);
        itemWidth = itemHeight;
        twiceHeight = (int) (screenSize.x / 2.5);
        squareHeight = itemHeight;
    }

    /**
     * Without a network connection, only a toast is shown and categories keep their current
     * contents.
     */
    private void fetchCategories(String mode) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            /**
             * Async task to get Categories
             */
            new AsyncTask<String, Void, Boolean>() {

                private ArrayList<Category> loaded;

                @Override
                protected Boolean doInBackground(String... params) {
                    String mode = params[0];

                    // A non-empty cache for this mode skips the network; the list is then read
                    // back through loadCategories.
                    ArrayList<Category> temp = database.getCachedCategories(mode);
                    if (temp.size() > 0) {
                        loaded = database.loadCategories(mode);
                        return true;
                    } else {
                        // The cache is empty here, so categories come from the API, are saved for
                        // this mode, and are then read back from the database.
                        ApiServices apiService = ApiClient.getServices();
                        HashMap<String, Object> params1 = new HashMap<>();
                        // Falls back to "en" when the device locale gives no language code.
                        String lang = Locale.getDefault().getLanguage();

                        if (lang == null || lang.equalsIgnoreCase("")) {
                            lang = "en";
                        }

                        params1.put("lang", lang);
                        Call<List<Category>> call = apiService.getCategories(params1);

                        try {
                            List<Category> list = call.execute().body();
                            database.saveCategories(mode, list);
                            loaded = database.loadCategories(mode);
                            return true;

                        } catch (IOException e) {
                            // An IOException is logged and the task returns false, which leaves
                            // categories and the grid untouched.
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // Runs on the main thread after doInBackground, so replacing the list and
                        // rebuilding the adapter here is done on the UI thread.
                        categories = loaded;
                        populateGrid(mode);
                    }
                }
            }
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mode);
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_your_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only types other than "1" get a new manager: 3 columns in portrait, 4 in landscape. For
        // "1" the existing manager is set again.
        if (recyclerView != null) {
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (!screenType.equalsIgnoreCase("1")) {
                    layoutManager = new GridLayoutManager(context, 3);
                }

            } else {
                if (!screenType.equalsIgnoreCase("1")) {
                    layoutManager = new GridLayoutManager(context, 4);
                }

            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

        }
    }

    /**
     * Builds the adapter either from categories marked against the stored id string, or straight
     * from the database cache when nothing is stored.
     */
    private void populateGrid(String mode) {
        // Cleared first so that repeated calls do not add the same categories twice.
        selectedValues.clear();
        String record;
        String selection = "";

        // Creates and opens the database on demand, so this method also works if setupDatabase has
        // not run yet.
        if (database == null) {
            database = new MagazineDatabase(context);
        }

        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        UserDetails userDetails;
        userDetails = database.getUserDetails();

        if (userDetails != null) {
            uuid = userDetails.getUuID();
        } else {
            uuid = null;
        }
        // Each call overwrites "mag_orderid" with the value of "mag_temp_selected", and that value
        // becomes the selection read below.
        UserPrefs.getInstance(context).putString("mag_orderid", UserPrefs.getInstance(context).getStringPref("mag_temp_selected"));

        // Both uuid branches read the same preference. When mode is not "1", selection stays empty
        // and the cache path below is taken.
        if (mode.equals("1")) {

            if (uuid == null || uuid.equalsIgnoreCase("")) {
                record = UserPrefs.getInstance(context).getStringPref("mag_orderid");
                selection = record;
            } else {
                record = UserPrefs.getInstance(context).getStringPref("mag_orderid");
                selection = record;
            }

        }

        // True whenever selection holds any text.
        if (selection.length() > 0 || !selection.equalsIgnoreCase("")) {


        /*======== Marking the stored selections and listing all categories ================*/
            String[] selections = selection.split(",");

            // Every non-null category is added to selectedValues; the stored ids only decide which
            // ones get their flag set.
            for (int i = 0; i < categories.size(); i++) {

                Category category = categories.get(i);
                if (category != null) {
                    // Exact string match on ids: with a selection of "3,7", the categories with
                    // ids "3" and "7" are flagged. Flags that are already set are never cleared
                    // here.
                    if (Arrays.asList(selections).contains(category.getCategory_id())) {
                        category.setSelected(true);

                        selectedValues.add(category);
                    } else {
                        selectedValues.add(category);
                    }
                }


            }

            adapter = new GridAdapter(selectedValues);
            recyclerView.setAdapter(adapter);

        } else {

            // With no stored selection, the grid is rebuilt from the database cache, which also
            // replaces categories. An empty cache leaves the current adapter in place.
            ArrayList<Category> temp = database.getCachedCategories(mode);
            if (temp.size() > 0) {
                categories = database.loadCategories(mode);
                adapter = new GridAdapter(categories);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Holds the views of one grid cell. Clicking the cell toggles its category and updates the
     * stored selection.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final TextView title;
        public final ImageView itemImage, translucentImage, tickMark;


        public GridViewHolder(View view) {
            super(view);
            // The whole cell is the click target.
            view.setOnClickListener(this);
            title = (TextView) view.findViewById(R.id.item_title);
            title.setTextSize(14);
            title.setSelected(true);
            itemImage = (ImageView) view.findViewById(R.id.item_img);
            translucentImage = (ImageView) view.findViewById(R.id.trasculent_img);
            tickMark = (ImageView) view.findViewById(R.id.tick_mark_img);
            // Sizes the image as soon as the cell is created; bindItem sizes it again on every
            // bind.
            resizeItemImage(itemImage, translucentImage);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes both the adapter's list and categories, and the toggle
            // relies on both lists lining up.
            int position = getAdapterPosition();
            ImageView remove = (ImageView) v.findViewById(R.id.item_remove);
            ImageView translucentView = (ImageView) v.findViewById(R.id.trasculent_img);
            TextView itemView = (TextView) v.findViewById(R.id.item_title);
            ImageView tick = (ImageView) v.findViewById(R.id.tick_mark_img);
            // A selected category is removed; any other category is added.
            if (categories.get(position).isSelected()) {

                // Engagement events are sent only when the host is SettingsActivity.
                if(getActivity() instanceof SettingsActivity){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Type", "My Interests Page");
                    map.put("Action", "SP - My Interests Remove");
                    map.put("Page", "Settings Page");
                    AppUtils.trackEngagement(context,map);
                }

                // The flag is cleared through the adapter and on categories, and the cell is
                // restyled directly instead of being rebound.
                adapter.setItemSelected(position, false);
                remove.setVisibility(View.INVISIBLE);
                categories.get(position).setSelected(false);

                translucentView.setBackgroundResource(R.drawable.interest_un_select);
                title.setTextColor(getResources().getColor(R.color.black));
                tick.setVisibility(View.GONE);

                if (actionListener != null) {
                    actionListener.onCategorySelected(categories.get(position).getCategory_id(), false);
                }
                // Must run after the flag change, because updateSelection reads the adapter item's
                // flag to decide between adding and removing the id.
                updateSelection(categories.get(position).getCategory_id(), categories.get(position).getName(), position);

            } else
            {
                if(getActivity() instanceof SettingsActivity){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("OS", "Android");
                    map.put("Type", "My Interests Page");
                    map.put("Action", "SP - My Interests Add");
                    map.put("Page", "Settings Page");
                    AppUtils.trackEngagement(context,map);
                }

                adapter.setItemSelected(position, true);
                categories.get(position).setSelected(true);
                remove.setVisibility(View.VISIBLE);
                translucentView.setBackgroundResource(R.drawable.interest_select);

                itemView.setTextColor(getResources().getColor(R.color.white));
                tick.setVisibility(View.VISIBLE);

                if (actionListener != null) {
                    actionListener.onCategorySelected(categories.get(position).getCategory_id(), true);
                }
                updateSelection(categories.get(position).getCategory_id(), categories.get(position).getName(), position);
            }

            // Reports the number of stored ids: "" gives 0 and "3,7" gives 2.
            if (actionListener != null) {
                String record = UserPrefs.getInstance(context).getStringPref("mag_orderid");
                // Splitting an empty record still gives one empty element, so an empty record is
                // reported as 0.
                String[] selections = record.split(",");

                actionListener.onSelectionCountChanged(record.length() == 0 ? 0 : selections.length);
            }
        }
    }

    /**
     * Adds or removes one id in the "mag_orderid" string, using the current flag of the adapter
     * item at position, and in mode "1" updates the swipe hint and starts the magazine download.
     */
    private void updateSelection(String category_id, String category_name, int position) {
        String record;
        String selection = "";
        String[] selections;

        if (((GridAdapter) recyclerView.getAdapter()).getItem(position).isSelected()) {
            record = UserPrefs.getInstance(context).getStringPref("mag_orderid");
            // An empty record becomes just the id. Otherwise the id is appended, so "3" plus "7"
            // gives "3,7".
            record = record.length() == 0 ? category_id : record + "," + category_id;

            UserPrefs.getInstance(context).putString("mag_orderid", record);

            selections = UserPrefs.getInstance(context).getStringPref("mag_orderid").split(",");

            // Rebuilds the string with a leading comma before each id. For "3,7" this gives
            // ",3,7", and substring(1) later strips that first comma.
            for (int i = 0; i < selections.length; i++) {
                record = selections[i];
                selection = selection + "," + record;
            }
        } else {

            selections = UserPrefs.getInstance(context).getStringPref("mag_orderid").split(",");


            for (int i = 0; i < selections.length; i++) {
                record = selections[i];
                // The comparison ignores case and drops every copy of the id. Removing "3" from
                // "3,7" leaves ",7", which is stored as "7".
                if (!record.equalsIgnoreCase(category_id)) {
                    selection = selection + "," + record;
                }

            }

        }
        String[] temp;
        if (mode.equals("1")) {
            // Empty only when the last id has just been removed.
            if (selection.length() > 0) {
                record = selection.substring(1, selection.length());
                UserPrefs.getInstance(context).putString("mag_orderid", record);
                temp = record.split(",");


                // With four or more stored ids, the swipe text switches to the awesome message;
                // with fewer, the default grid title is shown.
                if(temp.length >= 4){
                    //Text-->awesome
                    txtSwipe.setText(getResources().getString(R.string.awsome_swipe));

                }else{
                    txtSwipe.setText(getResources().getString(R.string.gridview_TitleText));
                }
            } else if (!source.equals("settings")) {
                // An emptied selection clears the preference, but only outside settings; in
                // settings the stored value is left as it was.
                UserPrefs.getInstance(context).putString("mag_orderid", "");
            }
            // Runs for both adds and removals.
            downloadCategoryMagazines(category_id);
        }

    }

    /**
     * Downloads in the background the magazines of one category for the user's country code and
     * store id, and saves them to the database.
     */
    private void downloadCategoryMagazines(String category_id) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UserDetails userDetails;
                userDetails = database.getUserDetails();
                // Does nothing when offline.
                if (AppUtils.isNetworkAvailable(context)) {

                    ApiServices apiService = ApiClient.getMagazineServices();
                    try {
                        // Any exception, including a NullPointerException when getUserDetails
                        // returns null, is logged and the same request is sent once more. A second
                        // failure is logged and dropped.
                        Call<CategoryMagazines> call = apiService.getMagazineForCategories(userDetails.getCountry_Code(),
                                userDetails.getStoreID(), String.valueOf(category_id), "android");
                        CategoryMagazines magazines = call.execute().body();
                        if (magazines != null) {
                            // The store id is read again from the database for the save.
                            database.saveMagazines(magazines.getMid(), magazines.getCid(),
                                    magazines.getCat_desc(),
                                    database.getUserDetails().getStoreID());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);

                        try {
                            Call<CategoryMagazines> call = apiService.getMagazineForCategories(userDetails.getCountry_Code(),
                                    userDetails.getStoreID(), String.valueOf(category_id), "android");
                            CategoryMagazines magazines = call.execute().body();
                            if (magazines != null) {
                                database.saveMagazines(magazines.getMid(), magazines.getCid(),
                                        magazines.getCat_desc(),
                                        database.getUserDetails().getStoreID());
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            ErrorReporter.logException(e1);
                        }


                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Adapter over a copy of the list it is given. The Category objects are shared, so a flag set
     * through either list is seen by both.
     */
    public class GridAdapter extends RecyclerView.Adapter {

        private List<Category> categoryList = new ArrayList<Category>();
        private ImageLoader imageLoader;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((GridViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public GridAdapter(List<Category> category) {
            categoryList.addAll(category);
            // Created once per adapter with the fragment's context.
            imageLoader = new ImageLoader(getContext());
        }

        public Category getItem(int position) {
            return categoryList.get(position);
        }

        public GridViewHolder inflateHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the cell's root layout params come from the view
            // itself rather than the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, null);
            return new GridViewHolder(view);
        }

        public void bindHolder(GridViewHolder holder, int position) {
            bindItem(holder, categoryList.get(position));
        }

        /**
         * Sets the title and the selected or unselected styling from the category flag, and sizes
         * the image on every bind, because recycled holders may have carried another cell's state.
         */
        void bindItem(GridViewHolder holder, Object item) {
            if (item instanceof Category) {
                Category category = (Category) item;

                // Locale.ENGLISH keeps upper-casing the same on every device language.
                holder.title.setText(category.getName().toUpperCase(Locale.ENGLISH));
                if (category.isSelected()) {

                    holder.translucentImage.setBackgroundResource(R.drawable.interest_select);
                    holder.title.setTextColor(getResources().getColor(R.color.white));
                    holder.tickMark.setVisibility(View.VISIBLE);
                } else {

                    holder.translucentImage.setBackgroundResource(R.drawable.interest_un_select);
                    holder.title.setTextColor(getResources().getColor(R.color.black));
                    holder.tickMark.setVisibility(View.GONE);
                }

                resizeItemImage(holder.itemImage, holder.translucentImage);
            }
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        /**
         * Only changes the flag and triggers no rebind; onClick restyles the views itself.
         */
        public void setItemSelected(int position, boolean checked) {
            categoryList.get(position).setSelected(checked);
        }
    }


    /**
     * Recomputes sizes and rebinds every cell. It needs populateGrid to have set an adapter first.
     */
    public void refresh() {
        calculateSizes();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resize
     */
    private void resizeItemImage(ImageView itemImage, ImageView translucentImage) {
        // Portrait type "1": the width comes from the overlay and the height is twiceHeight.
        // Portrait, other types: height itemHeight. Landscape type "1": a squareHeight square.
        // Landscape, other types: height itemWidth. At x = 1080, the portrait type "1" height is
        // 432 and the others are 216.
        if (itemImage != null && translucentImage != null) {


            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {

                if (screenType.equalsIgnoreCase("1")) {
                    //height
                    itemImage.setLayoutParams(new LinearLayout.LayoutParams((int) translucentImage.getLayoutParams().width,
                            twiceHeight));
                } else {
                    //square
                    itemImage.setLayoutParams(new LinearLayout.LayoutParams((int) translucentImage.getLayoutParams().width,
                            itemHeight));
                }


            } else {

                if(screenType.equalsIgnoreCase("1")){
                    itemImage.setLayoutParams(new LinearLayout.LayoutParams(squareHeight, squareHeight));
                }else{
                    itemImage.setLayoutParams(new LinearLayout.LayoutParams((int) translucentImage.getLayoutParams().width,
                            itemWidth));

                }
            }


        }
    }

    /**
     * Implemented by the host activity: the count comes after each tap, the id and its new state
     * on each toggle, and the class name once the activity is created.
     */
    public interface GridActionListener {
        void onSelectionCountChanged(int selection);

        void onCategorySelected(String category, boolean selection);

        void onFragmentAttached(String className);

    }

    /**
     * Adds the same pixel gap after each cell, giving even spacing between columns and rows.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Space to the right of and below every item
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }
}
