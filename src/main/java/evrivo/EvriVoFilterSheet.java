/*
 * Shows a bottom sheet with two switchable lists, categories and languages, each headed by an All
 * entry, and returns the chosen pair to the host activity. Adapter callbacks write each choice
 * into static ids. Done reports those ids through FilterListener, and Clear empties them before
 * reporting; both then dismiss the sheet. Done, Clear and the two tab switches each send a
 * page-view analytics event. Because the ids are static, newInstance sets them before the fragment
 * exists, and a selection survives after the sheet closes until the next newInstance or Clear.
 * onCreateView loads the lists from MagazineDatabase and then calls setupViews, which needs
 * rootView.
 */
package evrivo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;

import app.evrivo.CategoryAdapter;
import app.evrivo.LanguageAdapter;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class EvriVoFilterSheet extends BottomSheetDialogFragment implements
        LanguageAdapter.LanguageSelectListener,
        CategoryAdapter.CategorySelectListener {
    
    private View rootView;
    private RecyclerView categoryRecycler, languageRecycler;
    private TextView categoryText, languageText;
    /**
     * The host activity, cast in onCreateView; an activity that does not implement FilterListener
     * makes that cast throw ClassCastException.
     */
    private FilterListener listener;

    /**
     * Lists handed to the adapters, filled once in onCreateView with the All entry at index 0.
     */
    private final ArrayList<GetLanguages> languages = new ArrayList<>();
    private final ArrayList<Category> categories = new ArrayList<>();

    // Current filter values are static and shared across fragment instances
    private static String languageId = "";
    /**
     * An empty string means no filter, and that is how each All entry decides whether it starts
     * selected.
     */
    private static String categoryId = "";

    /**
     * Replaced only by a non-empty evrivo_name preference; otherwise it keeps the last value,
     * or NA.
     */
    private static String landingPage = "NA";

    // Interface for callback when filters are applied
    public interface FilterListener {
        /**
         * After Clear, both ids arrive as empty strings.
         */
        void onFilterApplied(String categoryId, String languageId);
    }

    // Factory method to create new instance with current filter settings
    public static EvriVoFilterSheet newInstance(String catId, String langId) {
        // Written before the fragment is created so that onCreateView can preselect from them.
        categoryId = catId;
        languageId = langId;
        return new EvriVoFilterSheet();
    }

    @Override
    public void onLanguageSelected(String lang) {
        // Only stored; nothing reaches the listener until Done is tapped.
        languageId = lang;
    }

    /**
     * Sets up all view components and their interactions
     * Handles initialization of recycler views, click listeners, and manages
     * the toggle between category and language selection views
     */
    public void setupViews() {
        // The landing page value goes into every analytics event below and into both adapters.
        String lpage = UserPrefs.getInstance(getActivity()).getStringWithDefault("evrivo_name", "");
        if (lpage != null && !TextUtils.isEmpty(lpage)) {
            landingPage = lpage;
        }

        languageRecycler = rootView.findViewById(R.id.srz_lang_recyclerview);
        categoryRecycler = rootView.findViewById(R.id.srz_cat_recyclerview);

        // Configure layout managers for linear scrolling
        languageRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecycler.setHasFixedSize(true);

        // Set up adapters for both recycler views
        languageRecycler.setAdapter(new LanguageAdapter(languages, getActivity(), this, languageId, landingPage));
        categoryRecycler.setAdapter(new CategoryAdapter(categories, this, categoryId, getActivity(), landingPage));

        // Initialize button views
        TextView btnDone = rootView.findViewById(R.id.btn_done);
        TextView btnClear = rootView.findViewById(R.id.btn_clear);
        categoryText = rootView.findViewById(R.id.txt_category);
        languageText = rootView.findViewById(R.id.txt_language);

        // Set up button click listeners and track analytics
        btnDone.setOnClickListener(v -> {
            // Without a listener the tap does nothing and the sheet stays open.
            if (listener != null) {
                HashMap<String, String> eventDetails = new HashMap<>();
                eventDetails.put("OS", "Android");
                eventDetails.put("Engagement", "SRZ - Filter - Done");
                eventDetails.put("Landing Page", landingPage);
                eventDetails.put("Page", "SRZ Page");
                AppUtils.trackPageView(getContext(), eventDetails);

                // Passes the ids as last set by the adapter callbacks or by newInstance.
                listener.onFilterApplied(categoryId, languageId);
                dismiss();
            }
        });

        btnClear.setOnClickListener(v -> {
            if (listener != null) {
                // Cleared before the listener call, so the host receives two empty strings;
                // because the ids are static, the reset carries into later sheets.
                categoryId = "";
                languageId = "";

                HashMap<String, String> eventDetails = new HashMap<>();
                eventDetails.put("OS", "Android");
                eventDetails.put("Engagement", "SRZ - Filter - Reset");
                eventDetails.put("Landing Page", landingPage);
                eventDetails.put("Page", "SRZ Page");
                AppUtils.trackPageView(getContext(), eventDetails);

                listener.onFilterApplied(categoryId, languageId);
                dismiss();
            }
        });

        // Set up default selected tab
        categoryText.setTextColor(getActivity().getResources().getColor(R.color.magColor));

        // Handle toggle between language and category views
        languageText.setOnClickListener(v -> {
            // Swaps the tab colours and shows only the language list; the category click below
            // does the mirror image.
            languageText.setTextColor(getActivity().getResources().getColor(R.color.magColor));
            categoryText.setTextColor(getActivity().getResources().getColor(R.color.selected_color));

            HashMap<String, String> eventDetails = new HashMap<>();
            eventDetails.put("OS", "Android");
            eventDetails.put("Engagement", "SRZ - Filter - Language");
            eventDetails.put("Landing Page", landingPage);
            eventDetails.put("Page", "SRZ Page");
            AppUtils.trackPageView(getContext(), eventDetails);

            categoryRecycler.setVisibility(View.GONE);
            languageRecycler.setVisibility(View.VISIBLE);
        });

        categoryText.setOnClickListener(v -> {
            categoryText.setTextColor(getActivity().getResources().getColor(R.color.magColor));
            languageText.setTextColor(getActivity().getResources().getColor(R.color.selected_color));

            HashMap<String, String> eventDetails = new HashMap<>();
            eventDetails.put("OS", "Android");
            eventDetails.put("Engagement", "SRZ - Filter - Category");
            eventDetails.put("Landing Page", landingPage);
            eventDetails.put("Page", "SRZ Page");
            AppUtils.trackPageView(getContext(), eventDetails);

            languageRecycler.setVisibility(View.GONE);
            categoryRecycler.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Inflates layout and initializes database connection and data sets
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.srz_filter_layout, container, false);
        // Opened and closed within this method, after both lists have been read.
        MagazineDatabase db = new MagazineDatabase(getActivity());
        db.openDatabase();

        listener = (FilterListener) getActivity();

        // Initialize languages list with "All" option
        ArrayList<GetLanguages> languagesFromDb = db.getLanguages();
        // When the database returns no languages, the language list stays empty with no All entry,
        // whereas categories always get one.
        if (languagesFromDb != null && !languagesFromDb.isEmpty()) {
            GetLanguages defaultLanguage = new GetLanguages();
            defaultLanguage.setLang_code("All");
            defaultLanguage.setDisplay_name("All");
            defaultLanguage.setLang("All");
            defaultLanguage.set_lang("All");
            // All starts selected only when no language filter is set.
            defaultLanguage.setSelected(languageId.isEmpty());

            languages.add(0, defaultLanguage);
            languages.addAll(languagesFromDb);
        }

        // Initialize categories list with "All" option
        Category defaultCategory = new Category();
        defaultCategory.setCategory_id("All");
        defaultCategory.setName("All");
        defaultCategory.setImage("All");
        defaultCategory.setIs_fav("All");
        defaultCategory.setIsPopular(0);
        defaultCategory.setSelected(categoryId.isEmpty());
        defaultCategory.setItem_type("1");

        categories.add(0, defaultCategory);
        // Only categories of type 1 are loaded, matching the item type of the All entry.
        categories.addAll(db.getCategories("1"));
        db.close();

        // Needs rootView and both filled lists, so it runs last.
        setupViews();
        return rootView;
    }

    /**
     * Handles category selection and updates static categoryId
     */
    @Override
    public void onCategorySelected(String category) {
        categoryId = category;
    }

    /**
     * Displays the filter bottom sheet with error handling
     * Prevents crashes from IllegalStateException during fragment transactions
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Uses commit rather than commitAllowingStateLoss, so a call after the activity has
            // saved its state throws, and the sheet is then not shown.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            ErrorReporter.logException(e);
        }
    }
}
