/*
 * Runs the magazine filter screen, where the user picks feed languages, a parental age rating
 * behind a password, and whether all magazines or only premium ones are shown. onCreate calls
 * init, which sizes the panels, loads the language list from MagazineDatabase and wires every tab
 * and button. Opening the parental tab loads the cached password and age, then initParentalControl
 * binds that list. Age taps go through the add, verify or change password dialogs, which write
 * UserPrefs keys such as "parental_age" and "temp_parental_control". OK runs an AsyncTask that
 * writes prefs off the main thread, hands the language list back through publishProgress to
 * saveFilterSelection, then finishes in onPostExecute. The password, selectedAge, the shared
 * languages list and the pending flags tie these steps together.
 */
package com.talvarex.evrorex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.DebugLog;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import app.database.MagazineDatabase;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Filter screen with three tabs: languages (selectedTab 0), parental control (1) and magazines
 * (2). Choices live in UserPrefs and the user row; saving or a reset closes with result
 * code 116.
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * Radio indicators for the two magazine view choices, plus the filter icon. That icon turns to
     * the "ic_home_filter_grey" drawable whenever some filter differs from its default.
     */
    private ImageView allMagazinesImage, goldMagazinesImage, filterDialogImage;
    private UserDetails userDetails;
    /**
     * Cached copy of the "your_password" pref; an empty string means no password exists. It is
     * loaded when the parental tab opens and when resetFilters runs, and refreshed after the add
     * and change dialogs save.
     */
    private String password = "";
    /**
     * Both buttons are looked up only when the parental tab opens, so they stay null until then;
     * showAddParentalDialog null-checks passwordButton for this reason.
     */
    private Button setPasswordButton;
    private Button passwordButton;
    /**
     * Labels for the four age rows, read from R.array.parental_control when the parental tab
     * opens; ParentalControlAdapter indexes this field by row position.
     */
    private String[] parentalOptions;
    private DisplayMetrics displayMetrics;
    private MagazineDatabase appDatabase;
    /**
     * screenType comes from a string resource. "1" takes the phone layout branch in init, and "3"
     * gives landscape detail panels half the screen height instead of 40 percent.
     */
    private String screenType, defaultBackgroundColor = "#F6F6F6";
    /**
     * Backing list for LanguageAdapter. After initLanguageList, index 0 is a synthetic "All" entry
     * followed by the database languages in sorted order. The field is reassigned rather than
     * mutated, and the adapter reads the field on every call, so new lists show after
     * notifyDataSetChanged.
     */
    private ArrayList<GetLanguages> languages = new ArrayList<>();
    /**
     * Trimmed display names in the same order as languages, so ListView positions index both.
     * saveFilterSelection reads the name at each checked position, and falls back to element 0
     * when no code is checked.
     */
    private ArrayList<String> languageNames = new ArrayList<>();
    private String[] emptyStringArray = new String[]{};
    private LinearLayout layoutLanguage;
    /**
     * -1 means no age has been chosen yet. Row taps set it to 1, 2, 7 or 4, and the password
     * dialogs turn 4 into 8 before storing it as "parental_age".
     */
    private int selectedAge = -1;
    /**
     * Rebuilt by saveFilterSelection on each save; onPostExecute finishes the screen only when it
     * holds one to three entries.
     */
    private ArrayList<String> selectedLanguageCodes = new ArrayList<>();

    private ArrayList<String> selectedLanguageNames = new ArrayList<>();
    /**
     * When true, the save task resets the language selection to "All" and the magazine view to all
     * magazines before storing the age.
     */
    private boolean languagesChanged = false;
    /**
     * Each of these three flags is true when its dialog may be opened. Showing the dialog clears
     * the flag and its dismiss listener sets it back, so repeated taps cannot stack copies of the
     * same dialog.
     */
    private boolean addPasswordPending  = true;
    private boolean passwordDialogPending = true;
    /**
     * Set by resetFilters. While set, a successful password entry restores default filters (age 8,
     * all languages, all magazines) instead of storing the tapped age.
     */
    private boolean ageBlockChanged = false;
    private boolean filterClosing = true;
    private boolean changePasswordPending = true;

    /**
     * Rebuilt on each OK press as comma-terminated codes, e.g. "en,fr,". It is read on the
     * background thread for the filter-settings log entry.
     */
    StringBuffer languageCodesBuffer=new StringBuffer();

    private int selectedTab = 0;
    /**
     * 0 = all magazines, 1 = premium only. init seeds it from "filteredMagazines" and the two
     * radio buttons change it; it selects which analytics action OK reports.
     */
    private int magazineViewMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before init, because init picks panel sizes from screenType.
        screenType = getResources().getString(R.string.screen_type);
        setContentView(R.layout.filter_magazines_mobile);
        init();

        // The languages tab is the one visible on entry, so its page view and engagement events
        // are logged here rather than by a tab click.
        HashMap<String, Object> mapSave = new HashMap<>();
        mapSave.put("Page", "Magazine filter - Language");
        mapSave.put("OS", "Android");
        AppUtils.trackPageView(this, mapSave);

        HashMap<String, Object> magLanguage = new HashMap<>();
        magLanguage.put("OS", "Android");
        magLanguage.put("Type", "Language Page");
        magLanguage.put("Action", "Filter Page - Language");
        magLanguage.put("Page", "Filter Page");
        AppUtils.trackEngagement(this, magLanguage);


    }

    /**
     * Binds the adapter, rebuilds languages from the database with "All" at index 0, and restores
     * the checked rows. It restores them from "lang_selected_pos", a comma-separated list of list
     * positions written by saveFilterSelection.
     */
    private void initLanguageList(ListView languageList, LanguageAdapter languageAdapter) {
        languageList.setAdapter(languageAdapter);
        languages.clear();
        languages = appDatabase.getLanguages();
        // With no database languages, no "All" row is added, nothing is checked, and languageNames
        // stays empty.
        if (languages.size() > 0) {
            GetLanguages language = new GetLanguages();
            language.setLang("All");

            // Sorting uses GetLanguages' own ordering. "All" is inserted afterwards so it stays at
            // position 0 whatever its name sorts to.
            Collections.sort(languages);
            languages.add(0, language);

            String selectedLanOption = UserPrefs.getInstance(this).getStringPref("lang_selected_pos");
            // Example: "0,3" splits into two parts and takes the multi-position branch, checking
            // rows 0 and 3. An empty pref splits into one empty part, and the single-part branch
            // then checks row 0. A pref that splits into nothing, such as ",", takes the last
            // branch, which unchecks every row.
            String[] langPrefer = selectedLanOption.split(",");

            for (int i = 0; i < languages.size(); i++) {
                String langName = languages.get(i).getLang().trim();
                // Names are appended in list order so that languageNames.get(i) matches row i;
                // init calls this method once, so names are not duplicated.
                languageNames.add(langName);
                // Restoring runs only while i is 0 in the single-part case; later iterations just
                // collect names.
                if (langPrefer.length == 1) {
                    if (i == 0) {
                        if (langPrefer[i].toString().equals("")) {
                            languageList.setSelected(true);
                            languageList.setSelection(i);
                            languageList.setItemChecked(i, true);
                        } else {
                            languageList.setSelected(true);
                            languageList.setSelection(Integer.parseInt(langPrefer[i].toString()));
                            languageList.setItemChecked(Integer.parseInt(langPrefer[i].toString()), true);
                        }

                    }
                } else if (langPrefer.length > 1) {
                    // This inner loop runs again on every outer iteration. Checking an already
                    // checked row has no further effect, so the final state is the same set of
                    // positions.
                    for (int j = 0; j < langPrefer.length; j++) {
                        String w = langPrefer[j].toString();
                        languageList.setSelected(true);
                        languageList.setSelection(Integer.parseInt(w));
                        languageList.setItemChecked(Integer.parseInt(w), true);
                    }
                } else {
                    languageList.setSelected(false);
                    languageList.setSelection(i);
                    languageList.setItemChecked(i, false);
                }
            }

            // Refreshes the list so the new rows and restored checks are drawn.
            languageAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Binds the four age rows, checks the row that matches the stored age, and wires row taps and
     * both password buttons. The language list and adapter are passed through only so a verified
     * password can reset the language checks.
     */
    private void initParentalControl(final ListView parentalList,
                                     final ListView languageList,
                                     final LanguageAdapter languageAdapter) {

        final ParentalControlAdapter parentalAdapter =
                new ParentalControlAdapter(FilterActivity.this, R.layout.settingsscreen_parentalcontrol, parentalOptions);
        parentalList.setAdapter(parentalAdapter);
        parentalAdapter.notifyDataSetChanged();


        // A confirmed choice ("selected_parental_control" true) reads "parental_age", default "8".
        // Otherwise the unconfirmed "temp_parental_control" is read, default "-1".
        String age = null;
        if (UserPrefs.getInstance(FilterActivity.this).getBooleanDefaultFalse("selected_parental_control")) {
            age = UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("parental_age", "8");
        } else {
            age = UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "-1");
        }
        if (age != null && !age.equalsIgnoreCase("")) {
            // Stored ages map to zero-based rows. "3" goes to row 0, "5" to row 1, "7" to row 2,
            // and "8" or "9" to row 3. Other numbers are used directly as one-based rows, so "2"
            // checks row 1. "-1" means unset and checks row 3.
            if (!age.equalsIgnoreCase("-1")) {
                if (age.equals("8") || age.equals("9")) {
                    age = "4";
                } else if (age.equals("7")) {
                    age = "3";
                } else if (age.equals("5")) {
                    age = "2";
                } else if (age.equals("3")) {
                    age = "1";
                }
                parentalList.setItemChecked(Integer.parseInt(age) - 1, true);
            } else {
                parentalList.setItemChecked(3, true);
            }
        } else {
            // Reached only for an empty stored age. The user row's age rating is then used
            // directly as a one-based row, and "0", "-1" or an empty rating fall back to row 3.
            if (userDetails.getAgeRating() != null && !userDetails.getAgeRating().isEmpty()
                    && !userDetails.getAgeRating().equals("0") && !userDetails.getAgeRating().equals("-1")) {
                parentalList.setItemChecked(Integer.parseInt(userDetails.getAgeRating()) - 1, true);
            } else {
                parentalList.setItemChecked(3, true);
            }
        }

        parentalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An age block of "1" locks the setting. The tap is refused with a dialog, and the
                // check is moved back to the row derived from the user's age rating.
                if (userDetails != null && userDetails.getAgeBlock() != null && !userDetails.getAgeBlock().isEmpty()
                        && userDetails.getAgeBlock().equals("1")) {

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(FilterActivity.this,
                            R.style.Theme_pdfPreview));
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(getResources().getString(R.string.access_denied));
                    alertDialog.setMessage(getResources().getString(R.string.settings_change));
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok_small), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    // Skips showing the dialog when the activity is already finishing, since its
                    // window is going away.
                    if (!isFinishing()) {
                        alertDialog.create().show();
                    }

                    // Undoes the tapped check first, then re-checks the locked row. A rating of 8
                    // or 9 becomes 4, so it lands on row 3; other ratings land on row rating minus
                    // one.
                    parentalList.setItemChecked(position, false);
                    int age = Integer.parseInt(userDetails.getAgeRating());
                    if (age == 8 || age == 9) {
                        age = 4;
                    }
                    parentalList.setItemChecked(age - 1, true);

                } else {
                    // Rows 0, 1 and 3 set selectedAge to row + 1; row 2 sets 7, the stored age
                    // that reads back as row 3 (a stored "3" is age 3, row 1). Choosing an age
                    // always goes through a password: creating one if none is saved, otherwise
                    // verifying it.
                    switch (position) {

                        case 0:
                            selectedAge = 1;
                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    // The pending flag is cleared before the dialog opens; its
                                    // dismiss listener restores it, so a second tap while the
                                    // dialog is up does nothing.
                                    if (addPasswordPending) {
                                        addPasswordPending = false;
                                        showAddParentalDialog();
                                    }
                                } else {
                                    if (passwordDialogPending) {
                                        passwordDialogPending = false;
                                        showPasswordDialog(languageList, languageAdapter);
                                    }
                                }

                            }
                            break;
                        case 1:
                            selectedAge = 2;

                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (addPasswordPending) {
                                        addPasswordPending = false;
                                        showAddParentalDialog();
                                    }
                                } else {
                                    if (passwordDialogPending) {
                                        passwordDialogPending = false;
                                        showPasswordDialog(languageList, languageAdapter);
                                    }
                                }
                            }
                            break;
                        case 2:
                            selectedAge = 7;

                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (addPasswordPending) {
                                        addPasswordPending = false;
                                        showAddParentalDialog();
                                    }
                                } else {
                                    if (passwordDialogPending) {
                                        passwordDialogPending = false;
                                        showPasswordDialog(languageList, languageAdapter);
                                    }
                                }
                            }
                            break;
                        case 3:
                            selectedAge = 4;

                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (addPasswordPending) {
                                        addPasswordPending = false;
                                        showAddParentalDialog();
                                    }
                                } else {
                                    if (passwordDialogPending) {
                                        passwordDialogPending = false;
                                        showPasswordDialog(languageList, languageAdapter);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        });
        // Always offers the change dialog. That dialog needs the current password, so with none
        // set only an empty current password could match, and empty fields are refused.
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (changePasswordPending) {
                    changePasswordPending = false;
                    showChangePasswordDialog();
                }

            }

        });
        // Does nothing until an age is known (selectedAge not -1). With no password it opens the
        // create dialog; otherwise it opens the change dialog, matching the "reset password" label
        // set when a password exists.
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (selectedAge != -1) {
                    if (password.equals("")) {

                        if (addPasswordPending) {
                            addPasswordPending = false;
                            showAddParentalDialog();
                        }
                    } else {
                        if (changePasswordPending) {
                            changePasswordPending = false;
                            showChangePasswordDialog();
                        }
                    }

                }
            }
        });
    }

    /**
     * Opens the database, sizes the panels for orientation and screenType, loads languages and the
     * user row, restores radio and icon state, and wires every listener. The selection state is
     * reached through the lists, the adapter and the preferences.
     */
    private void init() {
        appDatabase = new MagazineDatabase(FilterActivity.this);
        // The database is opened before any query below; getLanguages and getUserDetails depend on
        // it.
        if (!appDatabase.getDatabase().isOpen()) {
            appDatabase.openDatabase();
        }

        Point size = AppUtils.getScreenSize(FilterActivity.this);
        int height = size.y;
        int currentOrientation = getResources().getConfiguration().orientation;

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Detail panel height example: in portrait, a 2000 px screen height with screenType other
        // than "1" gives 2000 * 40 / 100 = 800 px. In landscape with screenType "3", a 1080 px
        // height gives 540 px. The full-height portrait value for screenType "1" goes unused,
        // because that screen type takes the phone branch below, which does not apply these
        // params.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!screenType.equalsIgnoreCase("1")) {
                height = (size.y) * 40 / 100;

            } else {
                height = displayMetrics.heightPixels;
            }
        } else {
            if (screenType.equalsIgnoreCase("3")) {
                height = (size.y) * 50 / 100;
            } else {
                height = (size.y) * 40 / 100;
            }
        }


        final LinearLayout magazinesTab = (LinearLayout) findViewById(R.id.mFilterMagazines);
        final LinearLayout languagesTab = (LinearLayout) findViewById(R.id.mFilterLanguages);
        final LinearLayout parentalTab = (LinearLayout) findViewById(R.id.mFilterParentalControl);
        final LinearLayout languagePanel = (LinearLayout) findViewById(R.id.layout_language);
        final LinearLayout storePanel = (LinearLayout) findViewById(R.id.layout_store);
        final LinearLayout parentalPanel = (LinearLayout) findViewById(R.id.layout_parental);
        final LinearLayout magazinesPanel = (LinearLayout) findViewById(R.id.layout_magazines);
        LinearLayout closeFilterButton = (LinearLayout) findViewById(R.id.mBtCloseFilter);

        LinearLayout allMagazinesButton = (LinearLayout) findViewById(R.id.mBtnallMagazines);
        LinearLayout goldMagazinesButton = (LinearLayout) findViewById(R.id.mBtnOnlyEvrorexGold);
        LinearLayout mobileParentLayout = (LinearLayout) findViewById(R.id.mLinearFilterMobileParent);

        final Button okButton = (Button) findViewById(R.id.mBtnOk);
        allMagazinesImage = (ImageView) findViewById(R.id.mImageall);
        layoutLanguage= (LinearLayout) findViewById(2131296788);

        goldMagazinesImage = (ImageView) findViewById(R.id.mImageEvrorexGold);
        TextView cancelView = (TextView) findViewById(R.id.mBtnCancel);
        final Button resetButton = (Button) findViewById(R.id.mBtnRestFilter);
        filterDialogImage = (ImageView) findViewById(R.id.mFilterimg_dialog);

        LinearLayout parentalDetailPanel = (LinearLayout) findViewById(R.id.layout_ParentalDetailboard);
        LinearLayout languageDetailPanel = (LinearLayout) findViewById(R.id.layout_LanguageDetailboard);
        LinearLayout magazinesDetailPanel = (LinearLayout) findViewById(R.id.linearFilterMagazines);

        LinearLayout.LayoutParams detailedPanelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);

        FrameLayout.LayoutParams mobileParentLayoutParam = new FrameLayout.LayoutParams(
                (int) (displayMetrics.widthPixels - AppUtils.scaleToDensity(22F, this)), ViewGroup.LayoutParams.MATCH_PARENT);

        // The phone layout narrows the parent by a density-scaled 22 units and makes the magazines
        // panel as tall as the screen width plus 200 px, e.g. 1080 + 200 = 1280 px. Other screen
        // types give all three detail panels the computed height.
        if (screenType.equalsIgnoreCase("1")) {
            LinearLayout.LayoutParams mobileMagzinieLayoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels + 200);

            mobileParentLayout.setLayoutParams(mobileParentLayoutParam);
            magazinesDetailPanel.setLayoutParams(mobileMagzinieLayoutParam);
        } else {
            magazinesDetailPanel.setLayoutParams(detailedPanelParams);
            parentalDetailPanel.setLayoutParams(detailedPanelParams);
            languageDetailPanel.setLayoutParams(detailedPanelParams);
        }

        final ListView languageList = (ListView) findViewById(R.id.language_list);
        final LanguageAdapter languageAdapter = new LanguageAdapter(this);
        final ListView parentalList = (ListView) findViewById(R.id.parentalControl_option_list);
        // The user row is loaded before the icon test and the listeners, which read its age block
        // and age rating.
        userDetails = appDatabase.getUserDetails();


        initLanguageList(languageList, languageAdapter);
        setLanguageItemClickListener(languageList, languageAdapter);

        // && binds tighter than ||, so the null check guards only the age test. The highlighted
        // icon shows when premium-only view is saved, when the stored language filter is not
        // "mag_lang='All'", or when the age rating is not "8".
        if (UserPrefs.getInstance(this).getStringPref("filteredMagazines").equals("2") ||
                !UserPrefs.getInstance(this).getStringWithDefault("store_language", "mag_lang='All'").equals("mag_lang='All'") ||
                userDetails.getAgeRating() != null && !userDetails.getAgeRating().equals("8")) {
            filterDialogImage.setBackgroundResource(R.drawable.ic_home_filter_grey);
        } else {
            filterDialogImage.setBackgroundResource(R.drawable.filter_grey);
        }

        // First visit only, since the flag is cleared at once. It defaults to all magazines and
        // seeds both age prefs with "8", or copies an existing "parental_age" into the temporary
        // pref.
        if (UserPrefs.getInstance(this).getBooleanDefaultTrue("first_time_filter")) {
            UserPrefs.getInstance(this).putBoolean("first_time_filter", false);
            UserPrefs.getInstance(this).putString("filteredMagazines", "1");
            allMagazinesImage.setBackgroundResource(R.drawable.radio_active);
            if (UserPrefs.getInstance(this).getStringPref("parental_age").equals("")) {
                UserPrefs.getInstance(this).putString("temp_parental_control", "8");
                UserPrefs.getInstance(this).putString("parental_age", "8");
            } else {
                UserPrefs.getInstance(this).putString("temp_parental_control", UserPrefs.getInstance(this).getStringPref("parental_age"));
            }
        }
        // Any value other than "1", including an empty pref, shows the premium-only radio and sets
        // magazineViewMode to 1.
        if (UserPrefs.getInstance(FilterActivity.this).getStringPref("filteredMagazines").equalsIgnoreCase("1")) {
            allMagazinesImage.setBackgroundResource(R.drawable.radio_active);

        } else {
            goldMagazinesImage.setBackgroundResource(R.drawable.radio_active);
            magazineViewMode = 1;
        }
        languagePanel.setVisibility(View.VISIBLE);
        // Closes without saving. The confirmed-parental flag is cleared only when no age block is
        // set, so a blocked profile keeps its confirmation; the pref write still runs because
        // finish only schedules the close.
        closeFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                HashMap<String, Object> exploreNow = new HashMap<String, Object>();
                exploreNow.put("OS", "Android");
                exploreNow.put("Action", "HP - Filter - Close");
                exploreNow.put("Page", "Filter Page");
                AppUtils.trackEngagement(FilterActivity.this, exploreNow);

                filterClosing = true;
                finish();
                if (userDetails == null || userDetails.getAgeBlock() == null
                        || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0")) {
                    UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
                }
            }
        });
        // The languages tab starts highlighted; each tab click below repeats this pattern for its
        // own tab and clears the other two.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            languagesTab.setBackgroundColor(Color.parseColor("#272727"));
        } else {
            languagesTab.setBackgroundColor(Color.parseColor(defaultBackgroundColor));
        }

        // Each tab click hides the other panels, including the store panel, shows its own, and
        // records which tab is current for the analytics sent by OK.
        magazinesTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                selectedTab = 2;
                languagePanel.setVisibility(View.GONE);
                storePanel.setVisibility(View.GONE);
                parentalPanel.setVisibility(View.GONE);

                languagesTab.setBackgroundColor(Color.TRANSPARENT);
                parentalTab.setBackgroundColor(Color.TRANSPARENT);
                magazinesPanel.setVisibility(View.VISIBLE);
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    magazinesTab.setBackgroundColor(Color.parseColor("#272727"));
                } else {
                    magazinesTab.setBackgroundColor(Color.parseColor(defaultBackgroundColor));
                }

                HashMap<String, Object> magazine = new HashMap<String, Object>();
                magazine.put("OS", "Android");
                magazine.put("Type", "Magazine View Settings");
                magazine.put("Action", "Filter Page - Magazines");
                magazine.put("Page", "Filter Page");
                AppUtils.trackEngagement(FilterActivity.this, magazine);


                HashMap<String, Object> mapSave = new HashMap<>();
                mapSave.put("Page", "Magazine filter - Magazines");
                mapSave.put("OS", "Android");
                AppUtils.trackPageView(FilterActivity.this, mapSave);


            }
        });

        languagesTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                selectedTab = 0;
                magazinesPanel.setVisibility(View.GONE);
                storePanel.setVisibility(View.GONE);
                parentalPanel.setVisibility(View.GONE);

                magazinesTab.setBackgroundColor(Color.TRANSPARENT);
                parentalTab.setBackgroundColor(Color.TRANSPARENT);
                languagePanel.setVisibility(View.VISIBLE);
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    languagesTab.setBackgroundColor(Color.parseColor("#272727"));
                } else {
                    languagesTab.setBackgroundColor(Color.parseColor(defaultBackgroundColor));
                }
                // Re-attaches the same single-choice-of-All behaviour to the language list; the
                // listener replaces the one set in init.
                setLanguageItemClickListener(languageList, languageAdapter);

                HashMap<String, Object> magLanguage = new HashMap<String, Object>();
                magLanguage.put("OS", "Android");
                magLanguage.put("Type", "Language Page");
                magLanguage.put("Action", "Filter Page - Language");
                magLanguage.put("Page", "Filter Page");
                AppUtils.trackEngagement(FilterActivity.this, magLanguage);


                HashMap<String, Object> mapSave = new HashMap<>();
                mapSave.put("Page", "Magazine filter - Language");
                mapSave.put("OS", "Android");
                AppUtils.trackPageView(FilterActivity.this, mapSave);


            }
        });
        parentalTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedTab = 1;
                magazinesPanel.setVisibility(View.GONE);
                languagePanel.setVisibility(View.GONE);
                storePanel.setVisibility(View.GONE);

                magazinesTab.setBackgroundColor(Color.TRANSPARENT);
                languagesTab.setBackgroundColor(Color.TRANSPARENT);
                parentalPanel.setVisibility(View.VISIBLE);
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    parentalTab.setBackgroundColor(Color.parseColor("#272727"));
                } else {
                    parentalTab.setBackgroundColor(Color.parseColor(defaultBackgroundColor));
                }

                // Password, labels and buttons are loaded on every visit to this tab, so they
                // reflect changes made by the dialogs since the last visit.
                password = UserPrefs.getInstance(FilterActivity.this).getStringPref("your_password");
                parentalOptions = getResources().getStringArray(R.array.parental_control);
                setPasswordButton = (Button) findViewById(R.id.btnSetPass);
                passwordButton = (Button) findViewById(R.id.btnSetPassword);

                DebugLog.debug("valuesCantrol", "" + parentalOptions);

                try {
                    if (password != null && !password.equals("")) {
                        passwordButton.setText(getResources().getString(R.string.reset_password));
                    }
                    // A confirmed choice reads "parental_age" into selectedAge. Otherwise the
                    // temporary age is used and also written to the user row as age_rating.
                    if (UserPrefs.getInstance(FilterActivity.this).getBooleanDefaultFalse("selected_parental_control")) {
                        selectedAge = Integer.parseInt(UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("parental_age", "8"));
                    } else {
                        selectedAge = Integer.parseInt(UserPrefs.getInstance(FilterActivity.this).getStringPref("temp_parental_control"));
                        DebugLog.debug("parental_control", "@@@@@" + selectedAge);
                        ContentValues parAge = new ContentValues();
                        parAge.put("age_rating", selectedAge);
                        appDatabase.saveUserDetails(parAge);

                    }
                } catch (NumberFormatException e) {
                    ErrorReporter.logException(e);
                    SharedPreferences referralPreferences = getSharedPreferences("referral", Context.MODE_PRIVATE);
                    String age_rating = referralPreferences.getString("referrer_age_rating", "8");
                    UserPrefs.getInstance(FilterActivity.this).putString("parental_age",
                            age_rating);
                    ContentValues parAge = new ContentValues();
                    parAge.put("age_rating", age_rating);
                    appDatabase.saveUserDetails(parAge);
                    e.printStackTrace();
                }


                // Runs on every visit, so the adapter and all three listeners are rebuilt each
                // time the tab opens.
                initParentalControl(parentalList, languageList, languageAdapter);

                HashMap<String, Object> magParental = new HashMap<String, Object>();
                magParental.put("OS", "Android");
                magParental.put("Type", "Parental Control Page");
                magParental.put("Action", "Filter Page - Parental Control");
                magParental.put("Page", "Filter Page");
                AppUtils.trackEngagement(FilterActivity.this, magParental);


                HashMap<String, Object> mapSave = new HashMap<>();
                mapSave.put("Page", "Magazine filter - Parental Control");
                mapSave.put("OS", "Android");
                AppUtils.trackPageView(FilterActivity.this, mapSave);



            }
        });
        allMagazinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                magazineViewMode = 0;
                UserPrefs.getInstance(FilterActivity.this).putString("showMagazines", "1");
                allMagazinesImage.setBackgroundResource(R.drawable.radio_active);
                goldMagazinesImage.setBackgroundResource(R.drawable.radio);
            }
        });
        goldMagazinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                magazineViewMode = 1;
                UserPrefs.getInstance(FilterActivity.this).putString("showMagazines", "2");
                allMagazinesImage.setBackgroundResource(R.drawable.radio);
                goldMagazinesImage.setBackgroundResource(R.drawable.radio_active);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                HashMap<String, Object> exploreNow = new HashMap<String, Object>();
                exploreNow.put("OS", "Android");
                exploreNow.put("Action", "HP - Filter - Save");
                exploreNow.put("Page", "Filter Page");
                AppUtils.trackEngagement(FilterActivity.this, exploreNow);

                // Analytics only: the action reported depends on the visible tab and, for the
                // magazines tab, the chosen view mode.
                if (selectedTab == 0) {
                    HashMap<String, Object> magLanguage = new HashMap<String, Object>();
                    magLanguage.put("OS", "Android");
                    magLanguage.put("Type", "Language Page");
                    magLanguage.put("Action", "Filter Page - Language Change");
                    magLanguage.put("Page", "Filter Page");
                    AppUtils.trackEngagement(FilterActivity.this, magLanguage);
                } else if (selectedTab == 1) {

                    HashMap<String, Object> magParental = new HashMap<String, Object>();
                    magParental.put("OS", "Android");
                    magParental.put("Type", "Parental Control Page");
                    magParental.put("Action", "Filter Page - Parental Control Change");
                    magParental.put("Page", "Filter Page");
                    AppUtils.trackEngagement(FilterActivity.this, magParental);

                } else if (selectedTab == 2) {
                    if (magazineViewMode == 0) {
                        HashMap<String, Object> magbtnMagazines = new HashMap<String, Object>();
                        magbtnMagazines.put("OS", "Android");
                        magbtnMagazines.put("Type", "Magazine View Settings");
                        magbtnMagazines.put("Action", "Filter Page - Magazines All");
                        magbtnMagazines.put("Page", "Filter Page");
                        AppUtils.trackEngagement(FilterActivity.this, magbtnMagazines);
                    } else if (magazineViewMode == 1) {
                        HashMap<String, Object> magbtnMagazines = new HashMap<String, Object>();
                        magbtnMagazines.put("OS", "Android");
                        magbtnMagazines.put("Type", "Magazine View Settings");
                        magbtnMagazines.put("Action", "Filter Page - Magazines Only MG");
                        magbtnMagazines.put("Page", "Filter Page");
                        AppUtils.trackEngagement(FilterActivity.this, magbtnMagazines);
                    }
                }


                // Counts checked rows whose code is present; rows with a null or empty code are
                // skipped. Example: rows with codes "en", "fr", "de" and "it" all checked give 4,
                // so the toast shows and nothing is saved. Three give "en,fr,de," and the save
                // proceeds.
                SparseBooleanArray checkedLanguages = languageList.getCheckedItemPositions();
                languageCodesBuffer.setLength(0);
                int checkedCodeCount = 0;
                for (int i = 0; i < languageList.getCount(); i++) {
                    // languageList.getCount() comes from LanguageAdapter, which returns
                    // languages.size(), so index i is valid for languages.
                    String code = languages.get(i).getLang_code();
                    if (checkedLanguages.get(i) && code != null && !code.equalsIgnoreCase("")) {
                        checkedCodeCount++;
                        languageCodesBuffer.append(code).append(",");
                    }
                }
                if (checkedCodeCount > 3) {
                    Toast.makeText(FilterActivity.this, R.string.language_validate, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Writes the filter prefs off the main thread. It then passes the list through
                // publishProgress so saveFilterSelection runs on the main thread, where ListView
                // state can be read, and finishes in onPostExecute. The progress message is queued
                // on the main thread before the result, so selectedLanguageCodes is filled before
                // onPostExecute checks it.
                AsyncTask<Void, ListView, Void> task1 = new AsyncTask<Void, ListView, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        UserPrefs.getInstance(FilterActivity.this).setBoolean("myinterest_changed", true);
                        // Flags the interests as changed for other screens and drops the
                        // in-session parental confirmation; the age itself is committed below.
                        UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
                        // The magazine radio choice is held in "showMagazines" and is committed
                        // here to "filteredMagazines", defaulting to "1" (all).
                        if (!UserPrefs.getInstance(FilterActivity.this).getStringPref("showMagazines").equals("")) {
                            UserPrefs.getInstance(FilterActivity.this).putString("filteredMagazines",
                                    UserPrefs.getInstance(FilterActivity.this).getStringPref("showMagazines"));
                        } else {
                            UserPrefs.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

                        }
                        if (languagesChanged) {
                            languagesChanged = false;
                            UserPrefs.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            UserPrefs.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    languageList.setSelected(true);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, true);
                                } else {
                                    languageList.setSelected(false);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, false);
                                }
                            }
                            languageAdapter.notifyDataSetChanged();

                            UserPrefs.getInstance(FilterActivity.this).putString("store_language", "");
                            UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
                            UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
                            UserPrefs.getInstance(FilterActivity.this).putString("store_language",
                                    "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("store_language_first_time"));
                        }



                        // With no age chosen this visit, the previous confirmed age is copied into
                        // the temporary pref, becomes "parental_age" again and goes into the row.
                        // Otherwise the dialogs have already stored "parental_age". Example: row 1
                        // verified gives parental_age "2", so temp becomes "2" and the row gets
                        // age_rating "2".
                        if (selectedAge == -1) {
                            if (!UserPrefs.getInstance(FilterActivity.this).getStringPref("parental_age").equals("")) {
                                UserPrefs.getInstance(FilterActivity.this).putString("temp_parental_control",
                                        "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("parental_age"));
                            }
                            UserPrefs.getInstance(FilterActivity.this).putString("parental_age",
                                    "" + UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8"));

                            ContentValues values = new ContentValues();
                            values.put("age_rating", UserPrefs.getInstance(FilterActivity.this).getStringPref("temp_parental_control"));
                            appDatabase.saveUserDetails(values);
                        } else {
                            UserPrefs.getInstance(FilterActivity.this).putString("temp_parental_control",
                                    "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("parental_age"));
                            ContentValues values = new ContentValues();
                            values.put("age_rating", UserPrefs.getInstance(FilterActivity.this).getStringPref("temp_parental_control"));
                            appDatabase.saveUserDetails(values);

                        }
                        publishProgress(languageList);

                        // Reloaded so the log entry and the icon test in onPostExecute see the age
                        // rating just saved.
                        userDetails = appDatabase.getUserDetails();

                        // The log call sits inside its own analytics session. Any exception is
                        // reported and swallowed, so a logging failure does not stop the save from
                        // finishing.
                        try {
                            FlurryAgent.onStartSession(FilterActivity.this);

                            // filterType is "All" for "1", "Only Premium Plan" for "2", and empty
                            // for any other stored value.
                            String filterType = "";
                            if (UserPrefs.getInstance(FilterActivity.this).getStringPref("filteredMagazines").equals("1")) {
                                filterType = "All";
                            } else if (UserPrefs.getInstance(FilterActivity.this).getStringPref("filteredMagazines").equals("2")) {
                                filterType = "Only Premium Plan";
                            }
                            new FlurryTracker(FilterActivity.this).logFilterSettings(UserPrefs.getInstance(FilterActivity.this).getStringPref("androidid"),
                                    languageCodesBuffer.toString(), userDetails.getAgeRating() + "", filterType + "",
                                    "" + userDetails.getUserID(), "" + userDetails.getCountry_Code());

                            FlurryAgent.onEndSession(FilterActivity.this);
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // Same icon test as in init, except that the language filter is compared
                        // with "store_language_first_time" rather than "mag_lang='All'".
                        if (UserPrefs.getInstance(FilterActivity.this).getStringPref("filteredMagazines").equals("2") ||
                                !UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("store_language", "mag_lang='All'")
                                        .equals("" + UserPrefs.getInstance(FilterActivity.this).getStringPref("store_language_first_time")) ||
                                !userDetails.getAgeRating().equals("8")) {
                            filterDialogImage.setBackgroundResource(R.drawable.ic_home_filter_grey);
                        } else {
                            filterDialogImage.setBackgroundResource(R.drawable.filter_grey);

                        }
                        // Only one to three selected languages close the screen with result 116.
                        // saveFilterSelection always leaves at least one entry, and more than
                        // three is refused before the task starts, so the toast is a fallback.
                        if (selectedLanguageCodes.size() > 0 && selectedLanguageCodes.size() <= 3) {
                            Intent home = new Intent();
                            setResult(116, home);
                            finish();
                        } else {
                            Toast.makeText(FilterActivity.this, R.string.language_validate, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onProgressUpdate(ListView... values) {
                        super.onProgressUpdate(values);
                        saveFilterSelection(values[0]);
                    }

                };
                // Runs on the parallel thread pool instead of AsyncTask's serial default.
                task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Closes without saving and clears the parental confirmation even when an age block is
        // set, unlike the close button.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterClosing = true;
                UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
                finish();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                HashMap<String, Object> exploreNow = new HashMap<String, Object>();
                exploreNow.put("OS", "Android");
                exploreNow.put("Action", " HP - Filter - Reset");
                exploreNow.put("Page", "Filter Page");
                AppUtils.trackEngagement(FilterActivity.this, exploreNow);


                // Analytics are recorded first; resetFilters either closes the screen or asks for
                // a password.
                resetFilters(languageList, languageAdapter);

            }

        });


    }

    /**
     * Asks for the existing password before an age change or reset takes effect. A match that
     * follows resetFilters, for any age except 4, restores the defaults and closes with result
     * 116. Any other match stores the tapped age as confirmed. Empty input and wrong passwords
     * show a toast and leave the dialog open.
     */
    private void showPasswordDialog(final ListView languageList, final LanguageAdapter languageAdapter) {
        final Dialog dialog = new Dialog(FilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_parantel_save);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout closedialog = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText passwordInput = (EditText) dialog.findViewById(R.id.password);
        final Button save = (Button) dialog.findViewById(R.id.save);

        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                passwordDialogPending = true;
            }
        });
        // Back press and other dismissals also restore the pending flag, so the dialog can be
        // opened again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                passwordDialogPending = true;
            }
        });
        dialog.show();
        save.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                String enterdPassword = passwordInput.getText().toString();
                if (!enterdPassword.equals("")) {
                    // contentEquals needs an exact, case-sensitive match with the cached password.
                    if (enterdPassword.contentEquals(password)) {
                        // Entered after resetFilters: the dialog resets languages to "All",
                        // magazines to all and age to "8", writes the user row, and closes with
                        // result 116.
                        if (!String.valueOf(selectedAge).equals("4") && ageBlockChanged) {
                            ageBlockChanged = false;
                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    languageList.setSelected(true);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, true);
                                } else {
                                    languageList.setSelected(false);
                                    languageList.setSelection(i);
                                    languageList.setItemChecked(i, false);
                                }
                            }
                            languageAdapter.notifyDataSetChanged();
                            UserPrefs.getInstance(FilterActivity.this).putString("store_language", "");
                            UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
                            UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
                            UserPrefs.getInstance(FilterActivity.this).putString("store_language",
                                    "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("store_language_first_time"));
                            UserPrefs.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            UserPrefs.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

                            selectedAge = 8;
                            UserPrefs.getInstance(FilterActivity.this).putString("parental_age",
                                    "" + 8);
                            UserPrefs.getInstance(FilterActivity.this).putString("temp_parental_control", "8");
                            if (UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8").equalsIgnoreCase("5")) {
                                UserPrefs.getInstance(FilterActivity.this).putString("parental_age",
                                        UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8"));
                                UserPrefs.getInstance(FilterActivity.this).putString("temp_parental_control",
                                        UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8"));
                            }

                            ContentValues values = new ContentValues();
                            values.put("age_rating", "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("temp_parental_control"));
                            appDatabase.saveUserDetails(values);

                            Intent home = new Intent();
                            setResult(116, home);
                            finish();
                        } else {

                            // Otherwise the tapped age is confirmed, with row 3's value 4 stored
                            // as 8. Example: row 2 gives "7", which initParentalControl maps back
                            // to row 2.
                            if (selectedAge == 4) {
                                selectedAge = 8;
                            }
                            ageBlockChanged = false;
                            UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", true);
                            UserPrefs.getInstance(FilterActivity.this).putString("parental_age", selectedAge + "");
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(FilterActivity.this, R.string.do_not_match, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FilterActivity.this, R.string.please_fill_all_the_feilds, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Restores default filters. If an age block is set, or the temporary age is "8" (its default),
     * it resets languages and magazine view and closes with result 116 at once. Otherwise it loads
     * the temporary age into selectedAge and requires a password. ageBlockChanged makes that later
     * dialog finish the reset.
     */
    private void resetFilters(final ListView languageList, final LanguageAdapter languageAdapter) {
        ageBlockChanged = true;
        UserPrefs.getInstance(FilterActivity.this).setBoolean("myinterest_changed", true);
        if (userDetails == null || userDetails.getAgeBlock() == null
                || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0")) {
            UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
        }
        // Rebuilds languages with "All" at index 0, as initLanguageList does, so the reset checks
        // below line up with the rows.
        languages.clear();
        languages = appDatabase.getLanguages();
        if (languages.size() > 0) {
            GetLanguages language = new GetLanguages();
            language.setLang("All");

            languages = appDatabase.getLanguages();
            Collections.sort(languages);
            languages.add(0, language);


        }
        if (((userDetails.getAgeBlock() != null && !userDetails.getAgeBlock().isEmpty()
                && !userDetails.getAgeBlock().equals("0")) ||
                UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8").equals("8"))) {
            // Checks only row 0 ("All") and unchecks every other row.
            for (int i = 0; i < languages.size(); i++) {
                if (i == 0) {
                    languageList.setSelected(true);
                    languageList.setSelection(i);
                    languageList.setItemChecked(i, true);
                } else {
                    languageList.setSelected(false);
                    languageList.setSelection(i);
                    languageList.setItemChecked(i, false);
                }
            }
            languageAdapter.notifyDataSetChanged();
            // The final store_language is the first-time value, and "lang_selected_pos" is "0", so
            // the next visit restores only "All".
            UserPrefs.getInstance(FilterActivity.this).putString("store_language", "");
            UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
            UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
            UserPrefs.getInstance(FilterActivity.this).putString("store_language",
                    "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("store_language_first_time"));
            UserPrefs.getInstance(FilterActivity.this).putString("showMagazines", "1");
            UserPrefs.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

            // Same three-part icon test as after a save, run on the prefs just written.
            if (UserPrefs.getInstance(FilterActivity.this).getStringPref("filteredMagazines").equals("2") ||
                    !UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("store_language", "mag_lang='All'")
                            .equals("" + UserPrefs.getInstance(FilterActivity.this).getStringPref("store_language_first_time"))
                    ||
                    !userDetails.getAgeRating().equals("8")) {
                filterDialogImage.setBackgroundResource(R.drawable.ic_home_filter_grey);
            } else {
                filterDialogImage.setBackgroundResource(R.drawable.filter_grey);
            }
            Intent home = new Intent();
            setResult(116, home);
            finish();

        } else {
            // Example: a temporary age "5" gives selectedAge 5. An empty value falls back to 8,
            // and either way the password step follows.
            String age = null;
            age = UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8");
            if (age != null && !age.equalsIgnoreCase("")) {
                selectedAge = Integer.parseInt(age);
            } else {
                age = "8";
                selectedAge = Integer.parseInt(age);
            }
            // Reloaded here because the parental tab, which normally loads it, may never have been
            // opened.
            password = UserPrefs.getInstance(FilterActivity.this).getStringPref("your_password");
            if (selectedAge != -1) {
                if (password.equals("")) {
                    if (addPasswordPending) {
                        addPasswordPending = false;
                        showAddParentalDialog();
                    }
                } else {
                    if (passwordDialogPending) {
                        passwordDialogPending = false;
                        showPasswordDialog(languageList, languageAdapter);
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread from the save task. It turns the checked rows into three prefs:
     * "lang_selected_pos" (positions), "fav_language" (a mag_lang clause built from names) and
     * "store_language" (comma-joined codes). When no checked row has a code it falls back to row
     * 0, so at least one code entry is always stored.
     */
    private void saveFilterSelection(ListView languageList) {

        UserPrefs.getInstance(FilterActivity.this).putString("store_language", "");
        UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
        int count = languageList.getCount();
        SparseBooleanArray positions = languageList.getCheckedItemPositions();
        selectedLanguageCodes.clear();
        selectedLanguageNames.clear();
        java.lang.StringBuffer b = new java.lang.StringBuffer();
        String lang_code="";
        for (int i = 0; i < count; i++) {
            if (positions.get(i)) {
                b.append(i);
                b.append(",");
                DebugLog.debug("b", "" + b);
                // Only the text before the first "(" is kept, so "French (FR)" becomes "French "
                // with its trailing space.
                String[] itmName = languageNames.get(i).split("\\(");
                DebugLog.debug("item", "langggg" + itmName[0]);
                selectedLanguageNames.add(itmName[0]);
                lang_code=languages.get(i).getLang_code();
                if (lang_code != null && !lang_code.equalsIgnoreCase("")) {

                    selectedLanguageCodes.add(lang_code);

                }
            }
        }
        // No codes found, e.g. only "All" checked. Row 0 is checked and its position appended, and
        // the first display name stands in as the code. With only "All" checked, the positions
        // read "0,0" and store_language becomes that name.
        if (selectedLanguageCodes.size() <= 0) {
            languageList.setSelected(true);
            languageList.setSelection(0);
            languageList.setItemChecked(0, true);
            b.append(0);
            b.append(",");
            if (languageNames != null && languageNames.size() > 0) {
                lang_code = languageNames.get(0);
            }
            selectedLanguageCodes.add(lang_code);
        }
        // The buffer always ends with a comma here, because either a checked row or the fallback
        // appended one, so dropping the last character is safe.
        String selectedPositions = b.substring(0, b.length() - 1);
        DebugLog.debug("pref", "" + selectedPositions);

        UserPrefs.getInstance(FilterActivity.this).putString("lang_selected_pos", "" + selectedPositions);
        DebugLog.debug("languageSaveArrayList", "" + selectedLanguageCodes);

        StringBuffer storeFilter = new StringBuffer(200);
        String tempStore = "";
        // Example: names "English" and "French" give "mag_lang='English' OR mag_lang='French' OR
        // ". The last four characters are then cut off. Apostrophes in a name are replaced with a
        // backslash and a double quote.
        for (String langItem : selectedLanguageNames) {
            storeFilter.append("mag_lang=");
            storeFilter.append("'" + langItem.replace("'", "\\\"") + "'");
            storeFilter.append(" OR ");
        }

        if (storeFilter.length() > 0) {
            tempStore = storeFilter.substring(0, storeFilter.length() - 4);
        } else {
            tempStore = "mag_lang='All'";

        }
        // Only "All" checked yields exactly "mag_lang='All'". In that case "fav_language" takes
        // the first-time value instead of the clause.
        if (tempStore.equals("mag_lang='All'")) {
            UserPrefs.getInstance(FilterActivity.this).putString("fav_language",
                    "" + UserPrefs.getInstance(FilterActivity.this).getStringPref("store_language_first_time"));
        } else {
            UserPrefs.getInstance(FilterActivity.this).putString("fav_language", "" + tempStore);

        }
        // Example: codes "en" and "fr" give store_language "en,fr". The list is never empty here
        // because of the fallback above.
        StringBuffer langCodes = new java.lang.StringBuffer();
        if (selectedLanguageCodes != null && selectedLanguageCodes.size() > 0) {
            for (String langItem : selectedLanguageCodes)
                langCodes.append(langItem + ",");
            langCodes = langCodes.deleteCharAt(langCodes.length() - 1);
            String storeLanguage = langCodes.toString();
            UserPrefs.getInstance(FilterActivity.this).putString("store_language", "" + storeLanguage);
        }


    }

    /**
     * Keeps "All" exclusive of the other rows: tapping any other row unchecks "All", and tapping
     * "All" unchecks every other row. Unchecking every row is allowed, and saveFilterSelection
     * then falls back to row 0.
     */
    private void setLanguageItemClickListener(final ListView languageList, final LanguageAdapter languageAdapter) {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    languageList.setItemChecked(0, false);
                } else {
                    for (int i = 1; i < languages.size(); i++) {
                        languageList.setItemChecked(i, false);
                    }
                }
            }
        });
    }

    /**
     * Creates the first password. Both fields must be non-empty and equal; the match then stores
     * the password and relabels the password button. Normally it confirms the tapped age (4 stored
     * as 8). After a reset with a stored age other than "8", it restores default magazines and age
     * 8 and writes the user row.
     */
    public void showAddParentalDialog() {
        final Dialog dialog = new Dialog(FilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_addparental);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout closedialog = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText newPassword = (EditText) dialog.findViewById(R.id.new_password);
        final EditText reTypePassword = (EditText) dialog.findViewById(R.id.reType_password);
        final Button save = (Button) dialog.findViewById(R.id.save_password);
        RelativeLayout relativePassword = (RelativeLayout) dialog.findViewById(R.id.relative_SetPAssword);
        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPasswordPending = true;
                dialog.dismiss();
            }
        });
        // Restores the pending flag on every dismissal, including back press, not just the close
        // button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                addPasswordPending = true;
            }
        });

        dialog.show();
        save.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View v) {
                String passwordNew = newPassword.getText().toString();
                String passwordRe = reTypePassword.getText().toString();
                if (!passwordNew.equals("") && !passwordRe.equals("")) {
                    // The two entries must match exactly; the first one, as typed, is
                    // stored as the password.
                    if (passwordNew.equals(passwordRe)) {
                        UserPrefs.getInstance(FilterActivity.this).putString("your_password", passwordNew);
                        if (passwordButton != null) {
                            passwordButton.setText(getResources().getString(R.string.reset_password));
                        }
                        // The reset branch is taken only when a reset is pending and
                        // "parental_age" is not "8". Otherwise the age is confirmed here, and the
                        // save task later copies it into the temporary pref and the user row.
                        if (UserPrefs.getInstance(FilterActivity.this).getStringPref("parental_age").equals("8") || !ageBlockChanged) {
                            if (selectedAge == 4) {
                                selectedAge = 8;
                            }
                            ageBlockChanged = false;
                            UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", true);
                            UserPrefs.getInstance(FilterActivity.this).putString("parental_age", selectedAge + "");
                        } else {
                            ageBlockChanged = false;
                            UserPrefs.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            UserPrefs.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

                            selectedAge = 8;
                            UserPrefs.getInstance(FilterActivity.this).putString("parental_age",
                                    "" + 8);
                            if (UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8").equalsIgnoreCase("5")) {
                                UserPrefs.getInstance(FilterActivity.this).putString("parental_age",
                                        UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8"));
                                UserPrefs.getInstance(FilterActivity.this).putString("temp_parental_control",
                                        UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8"));
                            }
                            ContentValues values = new ContentValues();
                            values.put("age_rating", "" + UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("parental_age", "8"));
                            appDatabase.saveUserDetails(values);
                        }
                        // Refreshes the cached password so the next age tap opens the verify
                        // dialog instead of this one.
                        password = UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("your_password", "0");
                        dialog.dismiss();
                    } else {
                        Toast.makeText(FilterActivity.this, R.string.missmatch, Toast.LENGTH_LONG).show();
                    }
                } else if (passwordNew.equals("") || passwordRe.equals("")) {
                    Toast.makeText(FilterActivity.this, R.string.please_fill_all_the_feilds, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Changes an existing password: all three fields must be filled, the current one must match
     * the cached password exactly, and the new one must match its retype. Unlike the other
     * dialogs, a touch outside closes it; the dismiss listener then re-enables the buttons that
     * open it.
     */
    public void showChangePasswordDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(FilterActivity.this);
        dialog.setContentView(R.layout.settingsscreen_setpswd);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView closedialog = (TextView) dialog.findViewById(R.id.closebtn);
        final EditText currentPassword = (EditText) dialog.findViewById(R.id.current_password);
        final EditText newPassword = (EditText) dialog.findViewById(R.id.newSet_password);
        final EditText reEnterPassword = (EditText) dialog.findViewById(R.id.reEnter_password);
        final Button save = (Button) dialog.findViewById(R.id.save_password);

        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                changePasswordPending = true;
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                changePasswordPending = true;
            }
        });
        dialog.show();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(final View v) {
                String oldPassword = currentPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                String reEnterNewPass = reEnterPassword.getText().toString();
                if (!oldPassword.isEmpty() && !newPass.isEmpty() && !reEnterNewPass.isEmpty()) {
                    if (oldPassword.contentEquals(password)) {
                        if (newPass.contentEquals(reEnterNewPass)) {
                            UserPrefs.getInstance(FilterActivity.this).putString("your_password", newPass);
                            // The cache is updated together with the pref so later verifications
                            // use the new password.
                            password = UserPrefs.getInstance(FilterActivity.this).getStringWithDefault("your_password", "0");
                            dialog.dismiss();
                            Toast.makeText(FilterActivity.this, R.string.password_changed_successfully, Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(FilterActivity.this, R.string.missmatch, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FilterActivity.this, R.string.do_not_match_old_pass, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FilterActivity.this, R.string.please_fill_all_the_feilds, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Clears the in-session parental confirmation unless an age block is set. This also happens
     * when the activity is recreated, such as on rotation, so an age must be verified again in the
     * next instance.
     */
    @Override
    protected void onDestroy() {
        filterClosing = true;
        languagesChanged = false;
        if (userDetails == null || userDetails.getAgeBlock() == null
                || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0")) {
            UserPrefs.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
        }
        super.onDestroy();
    }

    /**
     * Shows languages through the outer field on each call, so the list follows reassignments made
     * by initLanguageList and resetFilters. Checked state is held by the ListView, not by this
     * adapter.
     */
    public class LanguageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // Row views are inflated once and recycled through the ViewHolder tag. The check-mark
            // tint is set only on API 21 and up, where setCheckMarkTintList exists, and uses one
            // colour for both states.
            if (view == null) {
                view = inflater.inflate(R.layout.settingsscreen_list, null);
                holder = new ViewHolder();
                holder.countryCheck = (CheckedTextView) view.findViewById(R.id.countryName);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked}, // unchecked
                                    new int[]{android.R.attr.state_checked}  // checked
                            },
                            new int[]{
                                    ContextCompat.getColor(parent.getContext(), R.color.magColor),
                                    ContextCompat.getColor(parent.getContext(), R.color.magColor)
                            }
                    );
                    holder.countryCheck.setCheckMarkTintList(colorStateList);
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A left-to-right mark is prefixed so names in right-to-left scripts still lay out
            // from the left like the other rows.
            String language = "\u200E" + languages.get(position).getLang();
            holder.countryCheck.setText(language);

            return view;
        }
    }

    /**
     * Renders the age rows from the outer parentalOptions array by position. Html.fromHtml lets
     * the string resources carry markup.
     */
    public class ParentalControlAdapter extends ArrayAdapter<String> {
        public ParentalControlAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (view == null) {
                view = inflater.inflate(R.layout.settingsscreen_parentalcontrol, null);
                holder = new ViewHolder();
                holder.parentalCheck = (CheckedTextView) view.findViewById(R.id.checkParentalControl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked}, // unchecked
                                    new int[]{android.R.attr.state_checked}  // checked
                            },
                            new int[]{
                                    ContextCompat.getColor(parent.getContext(), R.color.magColor),
                                    ContextCompat.getColor(parent.getContext(), R.color.magColor)
                            }
                    );
                    holder.parentalCheck.setCheckMarkTintList(colorStateList);
                }
                // The asset font is created each time a new row view is inflated; recycled views
                // keep the typeface already set.
                Typeface iconFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hind-Light.ttf");
                holder.parentalCheck.setTypeface(iconFont);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.parentalCheck.setText(Html.fromHtml(parentalOptions[position]));
            return view;
        }
    }

    /**
     * Shared by both adapters; the language rows fill only countryCheck and the age rows only
     * parentalCheck.
     */
    private class ViewHolder {
        private CheckedTextView countryCheck;
        private CheckedTextView parentalCheck;
    }
}
