/*
 * Shows a searchable list of languages inside a host activity; onAttach casts the host to
 * SearchResultListener and the network load casts it to NewsPaperFilterActivity. While the "first"
 * preference is still 0, GetLanguagesTask fetches the languages from the API, sorts them, saves
 * them to the MagazineDatabase and sets the preference to 1. After that, the cached list is read
 * from the database instead. A loading dialog opens with the view and is closed when a list is
 * shown, when the fetch yields nothing, or when there is no network. Typed queries filter the
 * master list, and selections and empty results are reported to the listener.
 */
package com.talvarex.evrorex.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LanguagesAdapter;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.NewsPaperFilterActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.LoadingDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class LanguageFilterFragment extends Fragment implements SearchView.OnQueryTextListener, LanguagesAdapter.LanguageSelectListener {

    /**
     * Set in onCreateView and read by initViews, so initViews must run after inflation.
     */
    private View rootView;
    private RecyclerView languagesRecycler;
    /**
     * Created anew by each showLanguages call; it stays null until a list is shown, which is why
     * the filter paths check it.
     */
    private LanguagesAdapter adapter;
    private SearchView searchView;

    /**
     * Set from the host in onAttach and cleared in onDetach; every call through it is guarded
     * against null.
     */
    private SearchResultListener listener;
    /**
     * The attached host context, set in onAttach before onCreateView uses it for the loading
     * dialog.
     */
    private Context context;
    /**
     * Must be supplied through setDatabase before the view is created. The cached path in
     * initViews skips a null database, while the network task both writes to it and reads from it.
     */
    private MagazineDatabase database;
    private LoadingDialog loadingDialog;
    private LinearLayout noInternetLayout;
    private LinearLayout searchLayout;
    /**
     * Master list of GetLanguages, kept whole. Filtering reads from it and builds a new list, and
     * clearing the query hands it back to the adapter.
     */
    private final ArrayList languages = new ArrayList();
    /**
     * Current selection, seeded from the arguments and updated by onLanguageSelected. An empty
     * query passes it back to the adapter so the highlight returns.
     */
    private String languageCode = "";
    private int selectedPosition = 0;

    public interface SearchResultListener{
        void setEmptyState(boolean isEmpty);
        void notifyLanguageChanged(int selectedPos, String langCode, String language);
    }

    public LanguageFilterFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values under "selected_pos" and "lang_code" in the arguments bundle, so onCreate
     * can read them back even after the fragment is recreated.
     */
    public static LanguageFilterFragment newInstance(int selectedPos, String langCode) {
        LanguageFilterFragment fragment = new LanguageFilterFragment();
        Bundle args = new Bundle();
        args.putInt("selected_pos",selectedPos);
        args.putString("lang_code",langCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedPosition = getArguments().getInt("selected_pos");
            languageCode = getArguments().getString("lang_code");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because initViews looks up every child view through
        // it.
        rootView = inflater.inflate(R.layout.fragment_news_paper_country, container, false);
        //Loader
        loadingDialog = new LoadingDialog(context);
        // The dialog is opened before initViews. Each branch that follows decides whether it is
        // closed now (no network), when a list is shown, or when the fetch ends.
        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
        initViews();
        return rootView;
    }

    public void setDatabase(MagazineDatabase database) {
        this.database = database;
    }
    /**
     * Replaces the contents of the master list. The adapter gets its own copy, so later
     * filtering never changes the master list.
     */
    private void showLanguages(ArrayList languagesList) {
        // The master list is cleared and refilled in place instead of being replaced, because it
        // is a final field that the filter and query-clear paths read.
        this.languages.clear();
        this.languages.addAll(languagesList);
        ArrayList list = new ArrayList();
        list.addAll(this.languages);
        // The adapter receives selectedPosition and languageCode so it can show the current
        // choice. A fresh layout manager is attached as well, since this method can run more than
        // once.
        adapter = new LanguagesAdapter(context, list, selectedPosition, this, languageCode);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        languagesRecycler.setLayoutManager(linearLayoutManager);
        languagesRecycler.setAdapter(adapter);
        // This is the point where a successful load closes the dialog opened in onCreateView.
        if (loadingDialog!=null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * The caller has already lowercased query, and each language name is lowercased here before
     * the substring test. For example, "en" matches "English", because "english" contains "en".
     * When nothing matches, the listener is told to show its empty state. The filtered list is
     * passed to the adapter with position 0 instead of selectedPosition.
     */
    private void filterLanguages(String query) {
        ArrayList languagesList = new ArrayList();
        for (Object language : this.languages) {
            if (((GetLanguages)language).get_lang().toLowerCase().contains(query))
                languagesList.add(language);

        }
        if (languagesList.size() == 0) {
            if (listener != null)
                listener.setEmptyState(true);
        } else {
            if (listener != null)
                listener.setEmptyState(false);
        }
        if (adapter != null)
            adapter.updateLanguages(languageCode, languagesList, 0);

    }

    /**
     * The task holds the host only weakly. When it finishes, it calls showLanguages on this
     * fragment.
     */
    private void loadLanguages() {
        new GetLanguagesTask(((NewsPaperFilterActivity) context), database).execute(new Void[0]);
    }

    /**
     * Which path runs depends on the "first" preference. At 0 it loads from the network if a
     * transport is active, or shows the no-internet panel otherwise. At any other value it shows
     * the cached database list, if there is one, and sets up search without a network call.
     */
    private void initViews() {
        languagesRecycler = rootView.findViewById(R.id.languagesRecyclerview);
        searchView = rootView.findViewById(R.id.categorySearchView);
        noInternetLayout = rootView.findViewById(R.id.noInternet);
        searchLayout = rootView.findViewById(R.id.searchLayout);
        // Tapping the no-internet panel retries. If a transport is now active, it runs the same
        // steps as the online first-use branch below.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasActiveTransport(getContext()))
                {
                    noInternetLayout.setVisibility(View.GONE);
                    languagesRecycler.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    loadLanguages();
                    setupSearch();
                }
            }
        });
        int i = UserPrefs.getInstance(context).getIntWithDefault("first", 0);

        if (i == 0) {
            if (AppUtils.hasActiveTransport(getContext())) {
                noInternetLayout.setVisibility(View.GONE);
                languagesRecycler.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                loadLanguages();
                setupSearch();
            } else {
                boolean b = false;
                if (loadingDialog != null && true)
                    b = true;

                if (b & loadingDialog.isShowing())
                    loadingDialog.dismiss();

                languagesRecycler.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }

        } else {
            // On this cached path the dialog is closed only through showLanguages, which runs only
            // when the database returns a non-empty list.
            if (database != null && database.getLanguages() != null && !database.getLanguages().isEmpty()) {
                showLanguages(database.getLanguages());
            }
            setupSearch();
        }
    }

    /**
     * Can be called more than once (from initViews and from each successful retry tap). Every step
     * sets a value rather than adding one, except the listener, which is replaced.
     */
    private void setupSearch() {
        SearchManager searchManager =
                    (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration comes from the hosting activity's component, so
        // getActivity() must be non-null here.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        Typeface typeface = Typeface.createFromAsset( getActivity().getAssets(), "Hind-Light.ttf");
        searchEditText.setTypeface(typeface);
        // The text direction follows the default locale, so input reads right-to-left under RTL
        // locales.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);

        } else {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        // This sets TextView's private cursor-drawable field by reflection. If the field cannot be
        // found or set, the exception is printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.grey_cursor); //This sets the cursor drawable to the grey cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText.setHint(getString(R.string.search_language));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        // Text colour follows the app-wide night mode setting rather than the current
        // configuration.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            searchEditText.setTextColor(getResources().getColor(R.color.white87));

        } else {
            searchEditText.setTextColor(getResources().getColor(R.color.black));

        }
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host implements SearchResultListener.
        listener = ((SearchResultListener) context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null)
            listener = null;
    }

    /**
     * The choice is stored before the listener is told, so a later empty query restores this
     * position in the adapter.
     */
    @Override
    public void onLanguageSelected(String code, int position, String language) {
        selectedPosition = position;
        languageCode = code;
        if (listener != null)
            listener.notifyLanguageChanged(position, code, language);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling, since filtering
        // already happens as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null or empty query clears the empty state and restores the full master list with the
        // stored selection. Any other text is lowercased and filtered.
        if (newText != null && !newText.equals("")) {
            filterLanguages(newText.toLowerCase());
        } else {
            if (listener != null)
                listener.setEmptyState(false);
            if (adapter != null)
                adapter.updateLanguages(languageCode, languages, selectedPosition);
        }
        return true;
    }

    /**
     * An inner class, so it can call showLanguages and reach loadingDialog on the enclosing
     * fragment. The untyped overrides cast to and from the typed methods below.
     */
    private class GetLanguagesTask extends CoroutineAsyncTask {
        private MagazineDatabase database;
        /**
         * A weak reference keeps the task from holding the activity alive. The result is applied
         * only if the activity is still reachable when the task finishes.
         */
        private WeakReference activityRef;

        public GetLanguagesTask(NewsPaperFilterActivity activity, MagazineDatabase database) {
            super("GetLanguagesTask");
            activityRef = new WeakReference(activity);
            this.database = database;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return doInBackground((Void[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((ArrayList) result);
        }

        public ArrayList doInBackground(Void... voids) {
            try {
                // A blocking Retrofit call. It runs only inside doInBackground, off the main
                // thread.
                Response<List<GetLanguages>> execute = ApiServiceFactory.evrorexMagServices().getLanguage().execute();
                List<GetLanguages> languages = execute.body();
                if (languages != null && languages.size() > 0) {
                    // The list is sorted before it is saved, so the cache and the displayed list
                    // share the same order.
                    Collections.sort(languages);
                    database.saveLanguages(languages);
                    // The preference is set only after a successful save, so a failed or empty
                    // fetch leaves "first" at 0 and the next visit tries the network again.
                    UserPrefs.getInstance(getActivity()).putInt("first", 1);
                    return (ArrayList) languages;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null on any failure or empty body, so onPostExecute only closes the loading dialog.
            return null;
        }

        public void onPostExecute(ArrayList s) {
            super.onPostExecute(s);
            NewsPaperFilterActivity activity = ((NewsPaperFilterActivity) activityRef.get());

            // A non-empty result is shown, which also closes the dialog. Otherwise the dialog is
            // closed directly, but only while the activity is still reachable.
            if (activity != null && s != null && s.size() > 0)
                showLanguages(s);
            else if (activity != null && loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

}
