/*
 * Lets the user pick either a language or a country store as a newspaper filter and hands the
 * choice back to the calling screen as an activity result. onCreate reads the current language
 * code, store id and list positions from the launching intent. It then shows the language list
 * fragment when a language code is set, or the store list fragment otherwise, and hides the other
 * tab. The fragments call back through the listener methods, which store the selection and call
 * onBackPressed. That builds the result intent from the stored fields before the default back
 * handling runs.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.fragment.CountryStoresFragment;
import com.talvarex.evrorex.fragment.LanguageFilterFragment;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import fonts.PrimaryFontLoader;
import fonts.SecondaryFontLoader;

public class NewsPaperFilterActivity extends AppCompatActivity implements CountryStoresFragment.StoreListener, LanguageFilterFragment.SearchResultListener {
    private TextView txtLanguage;
    private TextView txtCountry;
    private RelativeLayout layoutCountry;
    private RelativeLayout layoutLanguage;
    private View viewLanguage;
    private View viewCountry;
    private ImageView imgBack;
    private TextView txtStatus;
    private MagazineDatabase dbHelper;
    private final ArrayList cachedItems = new ArrayList();
    /**
     * Positions default to 0 and are overwritten from intent extras and by fragment callbacks;
     * they go into each fragment's newInstance together with the code or id.
     */
    private int selectedLangPosition = 0;
    private String langCode = "";
    private String langName = "";

    private int selectedCountryPosition = 0;
    private String storeId = "";
    private String storeName = "";

    /**
     * Replaces whatever fragment is in content_layout, so only one list is shown at a time;
     * commitAllowingStateLoss lets the swap run even after state was saved, at the cost that it
     * may not survive a restore.
     */
    private void showFragment(Fragment fragment2) {
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.content_layout, fragment2);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Language extras are added only for a non-empty langCode and store extras only for a
     * non-empty storeId, so both sets can be returned together. RESULT_OK is set even when the
     * user picked nothing, and the caller then gets back the values it passed in. For example, an
     * incoming lang_code of "" comes back as "all".
     */
    private void returnResult() {
        Intent returnIntent = new Intent();
        if (langCode != null && !langCode.isEmpty()) {
            returnIntent.putExtra("lang_code", langCode);
            returnIntent.putExtra("lang_name", langName);
            returnIntent.putExtra("selected_lang_position", selectedLangPosition);
        }
        if (storeId != null && !storeId.isEmpty()) {
            returnIntent.putExtra("store_id", storeId);
            returnIntent.putExtra("store_name", storeName);
            returnIntent.putExtra("selected_country_position", selectedCountryPosition);
        }

        setResult(RESULT_OK, returnIntent);
        // Hides the keyboard only if some view has focus and is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Writes into the status view that both tabs share; setEmptyState2 uses the same view for
     * countries, so whichever fragment reports last decides the text.
     */
    @Override
    public void setEmptyState(boolean isEmptyState) {
        if (isEmptyState) {
            txtStatus.setText(getResources().getString(R.string.no_languages_found));
            txtStatus.setVisibility(View.VISIBLE);
        } else {
            txtStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Recording the choice and then calling onBackPressed returns the result and leaves the screen
     * in one step.
     */
    @Override
    public void notifyLanguageChanged(int position, String code, String name) {
        langCode = code;
        selectedLangPosition = position;
        langName = name;
        onBackPressed();
    }

    @Override
    public void setEmptyState2(boolean isEmptyState) {
        if (isEmptyState) {
            txtStatus.setText(getResources().getString(R.string.no_countries_found));
            txtStatus.setVisibility(View.VISIBLE);
        } else {
            txtStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super runs the default back handling, or the caller would
        // not receive these extras.
        returnResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_paper_filter);

        imgBack = (ImageView) findViewById(R.id.back);
        layoutCountry = (RelativeLayout) findViewById(R.id.layout_country);
        layoutLanguage = (RelativeLayout) findViewById(R.id.layout_language);
        viewLanguage = (View) findViewById(R.id.view_language);
        viewCountry = (View) findViewById(R.id.view_country);
        txtLanguage = (TextView) findViewById(R.id.txt_language);
        txtCountry = (TextView) findViewById(R.id.txt_country);
        txtStatus = (TextView) findViewById(R.id.txt_status);


        Typeface font = PrimaryFontLoader.load(NewsPaperFilterActivity.this);
        txtLanguage.setTypeface(font);
        font = SecondaryFontLoader.load(NewsPaperFilterActivity.this);
        txtCountry.setTypeface(font);
        viewLanguage.setVisibility(View.VISIBLE);
        viewCountry.setVisibility(View.GONE);

        dbHelper = new MagazineDatabase(NewsPaperFilterActivity.this);
        // Opens the database only when it is not already open; this same helper is later handed to
        // every language fragment through setDatabase.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }

        // A null or blank code, or the literal "mag_lang='All'", becomes "all". Because it is then
        // non-empty, the language tab is the one shown. With no lang_code extra at all, langCode
        // stays "" and the store list is shown.
        if (getIntent() != null && getIntent().hasExtra("lang_code")) {
            langCode = getIntent().getStringExtra("lang_code");
            if (langCode == null || langCode.equals("") || langCode.isEmpty() || langCode.equals("mag_lang='All'")) {
                langCode = "all";
            }
        }

        if (getIntent() != null && getIntent().hasExtra("store_id")) {
            storeId = getIntent().getStringExtra("store_id");
        }
        // Missing position extras fall back to 0.
        selectedLangPosition = getIntent().getIntExtra("selected_lang_position", 0);
        selectedCountryPosition = getIntent().getIntExtra("selected_country_position", 0);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                onBackPressed();
            }
        });

        // Tapping a tab gives its label the primary font and its underline, and gives the other
        // tab the secondary font; a new fragment is built from the current fields on every tap.
        layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtLanguage.setTypeface(PrimaryFontLoader.load(NewsPaperFilterActivity.this));
                txtCountry.setTypeface(SecondaryFontLoader.load(NewsPaperFilterActivity.this));
                viewLanguage.setVisibility(View.VISIBLE);
                viewCountry.setVisibility(View.GONE);
                txtStatus.setVisibility(View.GONE);

                LanguageFilterFragment languageFragment = LanguageFilterFragment.newInstance(selectedLangPosition, langCode);
                languageFragment.setDatabase(dbHelper);
                showFragment(languageFragment);
            }
        });


        layoutCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtCountry.setTypeface(PrimaryFontLoader.load(NewsPaperFilterActivity.this));
                txtLanguage.setTypeface(SecondaryFontLoader.load(NewsPaperFilterActivity.this));
                viewCountry.setVisibility(View.VISIBLE);
                viewLanguage.setVisibility(View.GONE);
                txtStatus.setVisibility(View.GONE);

                CountryStoresFragment storesFragment = CountryStoresFragment.newInstance(storeId, selectedCountryPosition);
                showFragment(storesFragment);
            }
        });

        // Only one tab stays visible. If a language code is present, the country tab is hidden;
        // otherwise the language tab is hidden, e.g. a launch without lang_code opens the store
        // list.
        if (!langCode.isEmpty()) {
            LanguageFilterFragment languageFragment = LanguageFilterFragment.newInstance(selectedLangPosition, langCode);
            languageFragment.setDatabase(dbHelper);
            showFragment(languageFragment);
            layoutCountry.setVisibility(View.GONE);
            txtLanguage.setTypeface(PrimaryFontLoader.load(NewsPaperFilterActivity.this));
            viewLanguage.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        } else {
            CountryStoresFragment countryStoresFragment = CountryStoresFragment.newInstance(storeId, selectedCountryPosition);
            showFragment(countryStoresFragment);
            layoutLanguage.setVisibility(View.GONE);
            txtCountry.setTypeface(PrimaryFontLoader.load(NewsPaperFilterActivity.this));
            viewCountry.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
        }
        // Logs a page view with the page name and OS.
        HashMap<String, String> eventParam = new HashMap<>();
        eventParam.put("Page", "Newspaper Filter Page");
        eventParam.put("OS", "Android");
        AppUtils.trackPageView(NewsPaperFilterActivity.this, eventParam);
    }

    /**
     * Works like notifyLanguageChanged: it stores the picked store and then leaves through
     * onBackPressed.
     */
    @Override
    public void onStoreChanged(String code, int position, String name) {
        selectedCountryPosition = position;
        storeId = code;
        storeName = name;
        onBackPressed();
    }
}
