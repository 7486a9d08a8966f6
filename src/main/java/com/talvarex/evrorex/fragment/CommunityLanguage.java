/*
 * Shows a dialog that lists the languages read from the local database and lets the user tick
 * several of them. An "All" entry is added at the top when the database returns any languages.
 * onCreate reads the dialog size and the previous selection from the arguments and opens the
 * database. onCreateView then builds the list, pre-checks the rows whose codes match that
 * selection and wires the Done button. On Done the checked codes and names are joined with commas,
 * handed to the host activity through LanguageSelectionListener and the codes are saved in user
 * preferences before the dialog closes, while onStart sizes the window from the passed-in width
 * and height.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;

public class CommunityLanguage extends DialogFragment {

    /**
     * Rows shown by the adapter; once onCreateView has run, index 0 is the added "All" entry and
     * the rest are in sorted order.
     */
    private ArrayList<GetLanguages> languages = new ArrayList<>();
    /**
     * Trimmed names and codes, kept parallel to languages by index, so a checked list position
     * maps straight to its name and its code.
     */
    private ArrayList<String> languageNames = new ArrayList<>();
    private ArrayList<String> languageCodes = new ArrayList<>();
    /**
     * Names picked on the last Done tap, each cut before its first "(".
     */
    private ArrayList<String> selectedNames = new ArrayList<>();
    private MagazineDatabase database;
    private ListView listView;
    CardView languageCard;
    private AppCompatButton doneButton;

    /**
     * Reference size from the arguments (0 when absent); onStart scales both values to size the
     * window.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Comma-separated language codes to pre-check, for example "en,fr".
     */
    private String userLanguage;
    /**
     * Host activity, set in onAttach and cleared in onDetach so the fragment does not keep it
     * after detaching.
     */
    private LanguageSelectionListener selectionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dialogWidth = getArguments().getInt("width");
            dialogHeight = getArguments().getInt("height");
            userLanguage = getArguments().getString("userLan","");
        }
        // Opened here so the database is ready before onCreateView reads the languages from it.
        database = new MagazineDatabase(getActivity());
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_language, container, false);
        // The adapter reads this outer field on every call, so the sort and the insert below reach
        // the list once notifyDataSetChanged runs.
        languages = database.getLanguages();
        doneButton = (AppCompatButton) view.findViewById(R.id.community_lang_done);
        listView = (ListView) view.findViewById(R.id.community_lang_list_view);
        languageCard=(CardView)view.findViewById(R.id.fragment_community_language);
         LanguageAdapter adapter = new LanguageAdapter(getActivity());
        listView.setAdapter(adapter);
        setupItemClicks(listView);
        if (languages.size() > 0) {
            GetLanguages languages1=new GetLanguages();
            languages1.setLang("All");
            languages1.setLang_code("All");
            // Sorting before the insert keeps "All" at position 0; the order comes from
            // GetLanguages's own comparison.
            Collections.sort(languages);
            languages.add( 0,languages1);
            // A single code such as "en" gives one element and takes the exact-match branch,
            // "en,fr" gives two and takes the loop, and only a string that splits to zero
            // elements, such as ",", reaches the final branch.
            String[] splitLang=userLanguage.split(",");
            for (int i = 0; i < languages.size(); i++) {
                 String lang = languages.get(i).getLang().trim();
                String langCode = languages.get(i).getLang_code().trim();
                languageNames.add(lang);
                languageCodes.add(langCode);
                if(splitLang.length ==  1 ){
                    // This branch compares the untrimmed code case-sensitively, while the
                    // multi-code branch below ignores case and uses the trimmed code.
                    if (languages.get(i).getLang_code().equals(userLanguage)) {
                        listView.setSelected(true);
                        listView.setSelection(i);
                        listView.setItemChecked(i, true);
                    }
                }else if(splitLang.length > 1){
                    for(int a=0; a <splitLang.length ;a++){
                        if(langCode.equalsIgnoreCase(splitLang[a].toString())){
                            listView.setSelected(true);
                            listView.setSelection(i);
                            listView.setItemChecked(i, true);
                        }
                    }
                }else{
                    listView.setSelected(false);
                    listView.setSelection(i);
                    listView.setItemChecked(i, false);

                }
            }
            adapter.notifyDataSetChanged();

        }

        // Walks every position in list order; when nothing is checked it only shows a message and
        // leaves the dialog open.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = listView.getCount();
                SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                selectedNames.clear();
                StringBuffer values = new StringBuffer();

                for (int i = 0; i < count; i++) {
                    if (sparseBooleanArray.get(i)) {
                        values.append(languageCodes.get(i));
                        values.append(",");
                        Log.v("Evrorex", "" + values);
                        // Keeps the text before the first "(", so a name "Hindi (IN)" is reported
                        // as "Hindi ".
                        String [] slang=languageNames.get(i).split("\\(");
                        Log.v("Evrorex", "langggg" + slang[0]);
                        selectedNames.add(slang[0]);
                     }
                }
                if(selectedNames.size() > 0){
                    if (selectedNames.size() <= 0) {
                        listView.setSelected(true);
                        listView.setSelection(0);
                        listView.setItemChecked(0, true);
                        values.append(0);
                        values.append(",");
                        String selectedLang = languageNames.get(0);
                        selectedNames.add(selectedLang);
                     }
                    // Drops the trailing comma, so checked codes "en" and "fr" become "en,fr".
                    String langs = values.substring(0, values.length() - 1);
                    Log.v("Evrorex", "" + langs);
                    StringBuffer paths=new StringBuffer();
                    for(String slang :selectedNames){
                        // Each single quote becomes a backslash followed by a double quote before
                        // the names are joined with commas.
                        paths.append(slang.replace("'", "\\\""));
                        paths.append(",");
                    }
                    String path=paths.substring(0,paths.length()-1);
                    Log.v("Evrorex","Path"+path);
                    if (selectionListener != null) {
                        selectionListener.onLanguagesChosen(langs,path);
                    }
                    // Saves the same joined codes the host received, under the key
                    // community_lang_selected.
                    UserPrefs.getInstance(getContext()).putStringValue("community_lang_selected", langs);
                    getDialog().dismiss();
                }else{
                    showMessage("Select one language");
                }
            }
        });
        listView.smoothScrollToPosition(0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement LanguageSelectionListener throws a
        // RuntimeException.
        if (context instanceof LanguageSelectionListener) {
            selectionListener = (LanguageSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectionListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        int dialogRequestWidth = 0, dialogRequestHeight = 0;
        // The screen_type resource picks the fraction: "1" gives 90% by 80%, "2" gives 70% by 85%,
        // anything else 65% by 55%; for example width 1000 and height 2000 under "1" give a 900 by
        // 1600 window.
        if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            dialogRequestWidth = (int) (dialogWidth * 0.9);
            dialogRequestHeight = (int) (dialogHeight * 0.8);
        } else if (getActivity().getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            dialogRequestWidth = (int) (dialogWidth * 0.7);
            dialogRequestHeight = (int) (dialogHeight * 0.85);
        } else {
            dialogRequestWidth = (int) (dialogWidth * 0.65);
            dialogRequestHeight = (int) (dialogHeight * 0.55);
        }
        getDialog().getWindow().setLayout(dialogRequestWidth, dialogRequestHeight);
    }

    /**
     * ListView toggles the tapped row before calling this listener, so only the other rows are
     * unchecked here.
     */
    private void setupItemClicks(final ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is "All": it excludes every other language and vice versa
                if(i != 0 ){
                    listView.setSelected(false);
                    listView.setSelection(0);
                    listView.setItemChecked(0, false);
                }else{
                    for(int ss = 1; ss< languages.size(); ss++){
                        listView.setSelected(false);
                        listView.setSelection(ss);
                        listView.setItemChecked(ss, false);

                    }
                }
            }
        });
    }

    /**
     * Anchored to the card view; the OK action has an empty handler, so tapping it only dismisses
     * the message.
     */
    private void showMessage(String s) {
        Snackbar snackbar = Snackbar.make(languageCard, ""+s, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View view = snackbar.getView();
        TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
        textview.setGravity(Gravity.FILL);
        textview.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Reads the outer languages list directly, so it needs notifyDataSetChanged whenever that list
     * changes.
     */
    public class  LanguageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int i) {
            return languages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if(convertView == null ){
                convertView = inflater.inflate(R.layout.settingsscreen_list,null);
                holder = new ViewHolder();
                holder.checkedView = (CheckedTextView) convertView.findViewById(R.id.countryName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // A left-to-right mark is put before each name so the row text keeps left-to-right
            // direction.
            holder.checkedView.setText("\u200E" + languages.get(i).getLang() );
            return convertView;
        }
    }

    /**
     * Holds the row's CheckedTextView as the view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private CheckedTextView checkedView;
    }

    /**
     * Implemented by the host activity; langs is the comma-joined codes and path the comma-joined
     * names.
     */
    public interface LanguageSelectionListener {
        void onLanguagesChosen(String langs,String path);
    }
}
