/*
 * Language picker screen. On the first run it fetches the language list from the server on a
 * background task, then sorts it, stores it and sets the "first" preference; later runs read the
 * stored list. Either way showLanguages puts an "All" entry first and builds the adapter. Search
 * text filters that list. Picking a language or pressing back returns the adapter's language code
 * and the selected position as the activity result.
 */
package com.talvarex.evrorex;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LanguagesAdapter;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The full list, including the "All" entry, lives in languages. The adapter exists only after a
 * list has been shown, so the search and back handlers check it for null.
 */
public class NewspaperLanguageActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, LanguagesAdapter.LanguageSelectListener {
    private RecyclerView languageList;
    private LanguagesAdapter adapter;
    private final ArrayList<GetLanguages> languages = new ArrayList<>();
    /**
     * Handed to the adapter to mark the current choice; the caller can set it through the
     * "selected" extra.
     */
    private String selectedLanguage = "";
    private int selectedPosition = 0;
    private ImageView backButton;
    private MagazineDatabase database;
    private UserPrefs prefs;
    private SearchView searchView;
    private TextView statusText;

    /**
     * Static with a weak reference, so a pending task does not keep a finished activity alive; the
     * result is shown only if the activity still exists.
     */
    private static class LoadLanguagesTask extends AsyncTask<Void, Void, ArrayList<GetLanguages>> {
        private WeakReference<NewspaperLanguageActivity> activityRef;
        private MagazineDatabase store;
        private UserPrefs prefs;

        public LoadLanguagesTask(NewspaperLanguageActivity activity, MagazineDatabase store, UserPrefs prefs) {
            this.activityRef = new WeakReference<>(activity);
            this.store = store;
            this.prefs = prefs;
        }

        @Override
        protected ArrayList<GetLanguages> doInBackground(Void... params) {
            try {
                // This is a blocking Retrofit call, which is fine here because it runs off the
                // main thread. Any exception is printed and the task yields null.
                Response<List<GetLanguages>> response = ApiClient.getApiService().getLanguage().execute();
                List<GetLanguages> langResp = response.body();
                // An empty or missing body leaves the "first" flag unset, so the next launch tries
                // the server again.
                if (langResp != null && langResp.size() >0) {
                    // Sorts by the natural ordering of GetLanguages; the sorted list is what gets
                    // stored and shown.
                    Collections.sort(langResp);
                    store.saveLanguages(langResp);
                    prefs.putInt("first", 1);
                    return (ArrayList<GetLanguages>) langResp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GetLanguages> langLt) {
            super.onPostExecute(langLt);

            NewspaperLanguageActivity activity = activityRef.get();
            // A null or empty result shows nothing: the list stays blank and no status text
            // appears.
            if (activity != null && langLt != null && langLt.size() > 0){
                activity.showLanguages(langLt);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_newspaper_language);

        database = new MagazineDatabase(this);
        // Opens the database if needed, before anything is read from or saved through it.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }

        // Only a non-empty "selected" extra replaces the default empty selection. A value of
        // "mag_lang='All'" is turned into "all", the same value given to the language fields of
        // the "All" entry.
        if (getIntent() != null && getIntent().hasExtra("selected") && !getIntent().getStringExtra("selected")
                .equals("")){
            selectedLanguage = getIntent().getStringExtra("selected");
            if (selectedLanguage == null || selectedLanguage.equals("") ||
                    selectedLanguage.isEmpty() || selectedLanguage.equals("mag_lang='All'")){
                selectedLanguage = "all";
            }
            // Without this extra the position stays 0, which is the slot of the "All" entry.
            selectedPosition = getIntent().getIntExtra("selected_position", 0);
        }

        prefs = UserPrefs.getInstance(this);

        backButton = this.findViewById(R.id.back_btn);
        languageList = this.findViewById(R.id.languageListView);
        searchView = this.findViewById(R.id.searchView);
        statusText = this.findViewById(R.id.txt_status);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // first run fetches the languages from the server, later runs read the stored copy
        if (UserPrefs.getInstance(this).getInt("first", 0) == 0) {
            loadLanguages();
        }else{
            showLanguages(database.getLanguages());
        }

        setupSearchView();

        // Reports this page view, with the page name and OS, through AppUtils.trackEngagement.
        HashMap<String, Object> params = new HashMap<>();
        params.put("Page","Newspaper Filter Page");
        params.put("OS", "Android");
        AppUtils.trackEngagement(this, params);

    }

    private void loadLanguages() {
        new LoadLanguagesTask(this, database, prefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLanguages(ArrayList<GetLanguages> lt){
        // A made-up "All" entry, with every language field set to "all", always sits at position
        // 0, ahead of the fetched or stored languages.
        GetLanguages defLang = new GetLanguages();
        defLang.setDisplay_name("All");
        defLang.setLang("all");
        defLang.set_lang("all");
        defLang.setLang_code("all");
        languages.add(defLang);
        languages.addAll(lt);

        // The adapter gets its own shallow copy; filtering reads from languages instead.
        ArrayList<GetLanguages> list = new ArrayList<>();
        list.addAll(languages);

        adapter = new LanguagesAdapter(this, list, selectedPosition, this, selectedLanguage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        languageList.setLayoutManager(layoutManager);
        languageList.setAdapter(adapter);

        // Binds the search view again once the list exists. onCreate also calls it, so on the
        // stored-copy path it runs twice.
        setupSearchView();
    }

    @Override
    public void onLanguageSelected(String selected, int position, String language) {
        // Saves the choice, then leaves through onBackPressed, so the adapter's selected language
        // code and this position are returned.
        selectedPosition = position;
        selectedLanguage = selected;
        onBackPressed();
    }


    private void filterLanguages(String query) {
        ArrayList<GetLanguages> filterLt = new ArrayList<>();
        for (GetLanguages lang : languages){
            // Case-insensitive substring match on get_lang, since the caller passes the query
            // already lowercased. For example, the query "al" matches the "all" entry.
            if (lang.get_lang().toLowerCase().contains(query)){
                filterLt.add(lang);
            }
        }

        if (filterLt.size() == 0){
            statusText.setText("No languages found");
            statusText.setVisibility(View.VISIBLE);
        }else {
            statusText.setVisibility(View.GONE);
        }

        if (adapter != null){
            // Filtered results are passed with position 0, while clearing the search restores
            // selectedPosition.
            adapter.updateLanguages(selectedLanguage, filterLt, 0);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the text hides the status line and restores the full list with the saved
        // position.
        if (newText != null && !newText.equals("")){
            filterLanguages(newText.toLowerCase());
        }else{
            statusText.setVisibility(View.GONE);
            if (adapter != null){
                adapter.updateLanguages(selectedLanguage, languages, selectedPosition);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Before any list has been shown there is no adapter, so the screen closes without setting
        // a result.
        if (adapter != null){
            Intent output = new Intent();
            output.putExtra("lang_code", adapter.getSelectedLangCode());
            output.putExtra("selected_position", selectedPosition);
            setResult(RESULT_OK, output);
            super.onBackPressed();

        }else {
            super.onBackPressed();
        }
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);
        searchView.setIconified(false);

        EditText searchText =  searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Hind-Light.ttf");
        searchText.setTypeface(typeface);
        // set cancel icon color
        ImageView closeButton =  searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // set cursor color
        try {
            // Sets the cursor drawable through TextView's private mCursorDrawableRes field by
            // reflection. If the field is missing or not accessible, the exception is only printed
            // and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText,R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // end cursor color
        searchText.setHint("Search your language");
        searchText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));

        // Text color follows the app-wide default night mode, not the system setting.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            searchText.setTextColor(getResources().getColor(R.color.white87));
        }else {
            searchText.setTextColor(getResources().getColor(R.color.black));
        }
        searchText.setTextSize(14f);
        searchText.setCursorVisible(true);
        searchText.setPadding(0,0,0,0);
    }
}
