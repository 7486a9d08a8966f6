/*
 * Lets the user pick the language for news and saves that choice. onCreate picks a phone or tablet
 * layout, opens the database and calls loadLanguages. loadLanguages shows a loading dialog that
 * cannot be cancelled and starts LanguageFetchTask with this activity as its callback.
 * onLanguagesLoaded fills the shared list, either from the fetched result (also saved to the
 * database) or from the stored copy, then calls setupLayout. setupLayout sizes the container,
 * sorts the list, restores the saved choice from UserPrefs and wires the Save button and row taps.
 * The adapter and the listeners share the fields for the list, the selected position and the
 * selected name. Save stores the position and language code, re-sends the token, reports the
 * language to Flurry, returns result 117 and finishes.
 */
package com.talvarex.evrorex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.task.TokenRegistrationTask;
import com.talvarex.evrorex.task.LanguageFetchTask;
import com.talvarex.evrorex.utils.FlurryTracker;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.StatusBarStyler;
import com.talvarex.evrorex.views.LoadingDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.database.MagazineDatabase;

public class NewsLanguageActivity extends AppCompatActivity implements LanguageFetchTask.LanguageCallback {

    private MagazineDatabase database;
    private LoadingDialog progressDialog;
    /**
     * Read from the screen_type resource in onCreate; "1" selects the phone layout and a single
     * column, and any other value selects the tablet layout and two columns.
     */
    private String screenType = "";
    /**
     * Index into the sorted languages list; on Save it is written to "lang_live_selected_pos" and
     * used to look up the language code.
     */
    private int selectedPosition = 0;
    /**
     * Name of the highlighted row; the adapter compares each row's name against it, ignoring case.
     */
    private String selectedLanguage = "";
    /**
     * Raw list of NewsLanguageModel shared with the adapter; it is cleared and refilled on each
     * callback rather than replaced, so the adapter always reads the current contents.
     */
    private ArrayList languages = new ArrayList();
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested on the window before super.onCreate and setContentView, so the
        // content is laid out in a fullscreen window from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            setContentView(R.layout.language_home_mobile);
        } else {
            setContentView(R.layout.language_home_table);
        }
        StatusBarStyler.create().setAlpha(70).setColor(Color.parseColor("#000000")).apply(this);
        database = new MagazineDatabase(this);
        // The database is opened only when the helper's underlying database is not already open.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        // The layout is not built here; setupLayout runs only once onLanguagesLoaded is called.
        loadLanguages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing stops its window from outliving the activity,
        // for example when the activity is closed while loading.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onLanguagesLoaded(List languages) {

        // A null or empty result falls back to the list stored in the database. A non-empty result
        // is saved on a background thread. The thread saves the list object it was given, while
        // this.languages gets its own copy, so the sort later in setupLayout does not change the
        // saved list.
        if (languages != null && languages.size() > 0) {
            new Thread() {
                public void run() {
                    database.saveNewsLanguages(languages);
                }
            }.start();
            this.languages.clear();
            this.languages.addAll(languages);
        } else {
            // Fall back to the languages stored locally
            this.languages.clear();
            this.languages.addAll(database.getNewsLanguages());
        }

        // setupLayout runs on every callback and creates a new adapter and new listeners each
        // time.
        setupLayout();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void setupLayout() {
        Point screenSize = AppUtils.getScreenSize(this);
        int value = screenSize.x;
        // Multiplying before dividing keeps integer precision: for a width of 1080, 70 * 1080 =
        // 75600 and 75600 / 100 = 756, and value_center stays 1080.
        int value_60 = 70 * value;
        int value_40 = value_60 / 100;
        int value_100 = 100 * value;
        int value_center = value_100 / 100;
        int width = 0;

        // Full width only for phones in portrait, otherwise 70% of the screen
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("1")) {
                width = value_center;
            } else {
                width = value_40;
            }
        } else {
            width = value_40;
        }
        LinearLayout mLinearParent = findViewById(R.id.languageParent);
        // Only the tablet layout centres its parent vertically.
        if (!screenType.equals("1")) {
            mLinearParent.setGravity(Gravity.CENTER_VERTICAL);
        }
        LinearLayout mLinearSave = findViewById(R.id.mLinearSave);
        LinearLayout mLinearLanguageClose = findViewById(R.id.mLinearLanguageClose);
        // The close control is always hidden, so Save is the only way out from this layout.
        mLinearLanguageClose.setVisibility(View.GONE);
        final GridView gridView = findViewById(R.id.language_list);
        LinearLayout mLinearLangCont = findViewById(R.id.mLinearLanuageContainer);

        TextView txtLangNote = findViewById(R.id.mLangText);

        String note = getResources().getString(R.string.note) + " " +
                getResources().getString(R.string.change_language_preference);

        txtLangNote.setText(note);

        if (screenType.equals("1")) {
            // Phone: the container fills the parent with weight 1 and 40 px side margins. The
            // computed width is not used in this branch.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;
            lp.setMargins(40, 0, 40, 0);
            mLinearLangCont.setOrientation(LinearLayout.VERTICAL);
            mLinearLangCont.setLayoutParams(lp);
            gridView.setNumColumns(1);
        } else {

            // Tablet: the container takes the computed width, for example 756 px on a 1080 px
            // screen, and is centred, with two grid columns.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            layoutParams.gravity = Gravity.CENTER;
            mLinearLangCont.setLayoutParams(layoutParams);
            mLinearLangCont.setGravity(Gravity.CENTER);


            gridView.setNumColumns(2);

        }
        adapter = new NewsLanguageActivity.LanguageAdapter(this);
        gridView.setAdapter(adapter);

        if (languages.size() > 0) {

            // Sorting happens before the saved choice is resolved. The saved language is found by
            // its code in "lang_selected", so it stays the same language when the list changes.
            Collections.sort(languages);

            // An empty saved position means no choice has been saved yet. In that case the default
            // is the row named "English", matched ignoring case. The loop does not break, so the
            // last match wins. If nothing matches, selectedPosition stays at its previous value, 0
            // at first.
            String sel_pos = UserPrefs.getInstance(this).getStringPref("lang_live_selected_pos");

            if (sel_pos.equals("")) {
                for (int i = 0; i < languages.size(); i++) {
                    String name = ((NewsLanguageModel) languages.get(i)).getName();

                    if (name.equalsIgnoreCase("English")) {
                        selectedLanguage = "English";
                        selectedPosition = i;
                    }
                }
            } else {
                // The saved choice is resolved by its language code. A code that matches no row
                // keeps the previous selection.
                String sel_code = UserPrefs.getInstance(this).getStringPref("lang_selected");
                for (int i = 0; i < languages.size(); i++) {

                    if (sel_code.equalsIgnoreCase(((NewsLanguageModel) languages.get(i)).getLanguage_code())) {
                        selectedLanguage = ((NewsLanguageModel) languages.get(i)).getName();
                        selectedPosition = i;
                    }

                }
            }

            // Redraws the rows so the restored selection is highlighted.
            adapter.notifyDataSetChanged();
        }
        mLinearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving needs a network connection; without one a toast is shown and the screen
                // stays open.
                if (AppUtils.isNetworkAvailable(NewsLanguageActivity.this)) {

                    // The from_which_lang extra picks the engagement label: 0 is the language
                    // entry, 1 is the icon click. A missing extra or any other value sends no
                    // engagement event.
                    if (getIntent().hasExtra("from_which_lang")) {

                        int from = getIntent().getIntExtra("from_which_lang", -1);

                        if (from == 0) {

                            HashMap params = new HashMap();
                            params.put("OS", "Android");
                            params.put("Engagement", "News Page - Language");
                            params.put("Page", "News Page");
                            params.put("Landing Page", "News Language page");
                            AppUtils.trackEngagement(NewsLanguageActivity.this, params);

                        } else if (from == 1) {

                            HashMap params = new HashMap();
                            params.put("OS", "Android");
                            params.put("Engagement", "News Page - Icon Language Click");
                            params.put("Page", "News Page");
                            params.put("Landing Page", "News Language page");
                            AppUtils.trackEngagement(NewsLanguageActivity.this, params);

                        }

                    }

                    // Both branches first store selectedPosition as a string and then read it back
                    // to index the list for the code. For example, a selectedPosition of 3 is
                    // stored as "3", and the code of languages.get(3) goes into "lang_selected".
                    if (!UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos").equalsIgnoreCase("")) {

                        UserPrefs.getInstance(NewsLanguageActivity.this).putString("lang_live_selected_pos", String.valueOf(selectedPosition));
                        if (languages != null && languages.size() > 0) {

                            UserPrefs.getInstance(NewsLanguageActivity.this).putString("lang_selected",
                                    ((NewsLanguageModel) languages.get(Integer.parseInt(UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos"))))
                                            .getLanguage_code());
                        }

                    } else {
                        // First save: the position is written before the checks below read it.
                        UserPrefs.getInstance(NewsLanguageActivity.this).putString("lang_live_selected_pos", String.valueOf(selectedPosition));

                        if (UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos").equalsIgnoreCase(""))
                            UserPrefs.getInstance(NewsLanguageActivity.this).putString("lang_selected", "en");

                        if (!UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos").equalsIgnoreCase("")) {
                            if (languages != null && languages.size() > 0) {

                                String sel_Pos = UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos");

                                UserPrefs.getInstance(NewsLanguageActivity.this).putString("lang_selected",
                                        ((NewsLanguageModel) languages.get(Integer.parseInt(sel_Pos))).getLanguage_code());
                            }
                        }

                    }

                    // The token is sent again with the true flag, after the new language code is
                    // in the preferences.
                    new TokenRegistrationTask(NewsLanguageActivity.this, true).sendTokenIfOnline();

                    // A Flurry session is opened around the setLanguage call and ended inside the
                    // try block.
                    FlurryAgent.onStartSession(NewsLanguageActivity.this);

                    // The stored value was written from an int above, so it parses as a number.
                    int sel_pos = Integer.valueOf(UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos"));

                    if (languages != null && sel_pos <= languages.size()) {

                        try {

                            new FlurryTracker(NewsLanguageActivity.this).setLanguage((((NewsLanguageModel) languages.get(Integer.parseInt(UserPrefs.getInstance(NewsLanguageActivity.this).getStringPref("lang_live_selected_pos"))))
                                    .getLanguage_code()));

                            FlurryAgent.onEndSession(NewsLanguageActivity.this);

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }

                    // Result code 117 with an empty Intent tells the calling screen that a
                    // language was saved.
                    setResult(117, new Intent());
                    finish();

                } else {
                    Toast.makeText(NewsLanguageActivity.this, getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();

                }
            }

        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // A grid item tap updates only selectedPosition; the highlight follows
                // selectedLanguage, which the row's own click listener sets.
                if (AppUtils.isNetworkAvailable(NewsLanguageActivity.this)) {
                    gridView.setSelected(true);
                    gridView.setSelection(position);
                    gridView.setItemChecked(position, true);
                    selectedPosition = position;
                } else {

                    Toast.makeText(NewsLanguageActivity.this, getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private void loadLanguages() {
        // The dialog cannot be dismissed by the user; it is closed in onLanguagesLoaded or
        // onDestroy.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new LanguageFetchTask(this, this);
    }

    /**
     * Reads the outer languages and selectedLanguage fields directly, so notifyDataSetChanged is
     * enough to show a new list or a new selection.
     */
    private class LanguageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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
            // A row's id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; a recycled view returns
            // its ViewHolder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.language_list, null);

                holder = new ViewHolder();
                holder.itemLayout = convertView.findViewById(R.id.lang_itemLay);
                holder.nameText = convertView.findViewById(R.id.lang_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(((NewsLanguageModel) languages.get(position)).getName() + "");

            // Highlighting goes by name, ignoring case, not by position, so each row whose name
            // matches selectedLanguage is drawn red with white text.
            if (((NewsLanguageModel) languages.get(position)).getName().equalsIgnoreCase(selectedLanguage)) {
                holder.itemLayout.setBackgroundResource(R.drawable.red_roundedrect);
                holder.nameText.setTextColor(Color.WHITE);

            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.grey_roundedcorner_rect);

                // Unselected rows use a lighter text colour in night mode and dark grey otherwise.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    holder.nameText.setTextColor(ContextCompat.getColor(NewsLanguageActivity.this, R.color.white87));
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#444444"));
                }

            }
            // The listener is attached again on every bind, so the position it captures is the
            // row's current position even when the view is recycled.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(NewsLanguageActivity.this)) {

                        // A tap sets both the position, used on Save, and the name, used for the
                        // highlight, then redraws the grid.
                        selectedPosition = position;
                        selectedLanguage = ((NewsLanguageModel) languages.get(selectedPosition)).getName();
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(NewsLanguageActivity.this, getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();

                    }

                }
            });
            return convertView;
        }
    }


    /**
     * Caches a row's views so findViewById runs only when the row is inflated.
     */
    private static class ViewHolder {
        private LinearLayout itemLayout;
        private TextView nameText;
    }

}
