/*
 * Lets the user choose which magazine languages to filter by, listing the current store's
 * suggested languages apart from the rest and preselecting them. Languages come from the local
 * database or, when it holds none, from the API, and are then stored locally; loadLanguages does
 * this in the background and passes the list to selectStore. selectStore splits allLanguages into
 * suggestedLanguages and otherLanguages, gives each its own adapter, and calls saveLanguageFilter,
 * which every row click also calls. The choice is saved in UserPrefs as a "mag_lang='...' OR ..."
 * string plus 1-based positions into allLanguages. The host activity must implement
 * LanguageChosenListener.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiClient;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.models.Stores;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UserChoiceLanguageFragment extends Fragment {

    private NestedScrollView scrollView;
    private RecyclerView languageList;
    private RecyclerView suggestionList;
    private LinearLayout suggestionLayout;

    /**
     * Every language in database order; the positions saved under lang_selected_pos index into
     * this list.
     */
    private ArrayList<GetLanguages> allLanguages = new ArrayList<>();
    /**
     * The two lists split allLanguages and hold the same objects, so a selected flag set through
     * one list shows in allLanguages too.
     */
    private ArrayList<GetLanguages> suggestedLanguages = new ArrayList<>();
    private ArrayList<GetLanguages> otherLanguages = new ArrayList<>();

    /**
     * Read from the "storesList" argument; selectStore searches it for a store's suggested
     * language codes.
     */
    private ArrayList<Stores> stores;

    private LanguageChosenListener languageChosenListener;
    private MagazineDatabase languageDatabase;

    /**
     * The store currently shown, so a repeat selectStore call for the same store can return early.
     */
    private String selectedStoreId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stores = getArguments().getParcelableArrayList("storesList");
        }

        // The database must exist before onCreateView starts loadLanguages, whose background task
        // reads languageDatabase.
        openDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_choice_language, container, false);

        scrollView = view.findViewById(R.id.user_choice_language_scroll);
        languageList = view.findViewById(R.id.user_choice_language_list);
        suggestionList = view.findViewById(R.id.user_choice_language_suggestion_list);
        suggestionLayout = view.findViewById(R.id.user_choice_suggestion_layout);

        // The views are looked up first because selectStore, run when loading finishes, configures
        // them.
        loadLanguages();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener interface fails at attach time with a RuntimeException.
        if (context instanceof LanguageChosenListener) {
            languageChosenListener = (LanguageChosenListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ILanguageChosen");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        languageChosenListener = null;
    }

    private void openDatabase() {
        languageDatabase = new MagazineDatabase(getActivity());
        // The database is opened only if it is not already open.
        if (languageDatabase != null && !languageDatabase.getDatabase().isOpen()) {
            languageDatabase.openDatabase();
        }
    }

    // Converts an older comma separated language preference into the "mag_lang='...'" format
    private void migrateStoreLanguage(){
        String langobj =  ""+UserPrefs.getInstance(getActivity()).getStringWithDefault("store_language","mag_lang='All'");
        // Only values without "mag_lang" are rewritten. For example, "'en',fr" splits into "'en'"
        // and "fr"; a token with a quote loses its first and last characters, so both become
        // "mag_lang='en',mag_lang='fr',".
        if(!langobj.contains("mag_lang")){
            UserPrefs.getInstance(getActivity()).putString("store_language_first_time", "mag_lang='All'");
            if(!langobj.equals("mag_lang='All'")) {
                String[] languages = langobj.split(",");
                if (languages != null && languages.length > 0) {
                    String res="";
                    for(int i=0;i<languages.length;i++){
                        if(languages[i]!=null && languages[i].length()>0) {
                            if (languages[i].toString().contains("'"))
                                res=res + "mag_lang='" + languages[i].substring(1, languages[i].length() - 1) + "',";
                            else
                                res=res + "mag_lang='" + languages[i]+"',";



                        }

                    }
                    // Drops the trailing comma left by the loop, giving
                    // "mag_lang='en',mag_lang='fr'".
                    UserPrefs.getInstance(getActivity()).putString("store_language",res.substring(0,res.length()-1));
                }
            }
        }

    }

    /**
     * Rebuilds both saved preferences from the selected flags of the suggested and other lists,
     * suggested first.
     */
    private void saveLanguageFilter() {

        // Stays "0" when no language is selected, because the later write happens only for a
        // non-empty list.
        UserPrefs.getInstance(getActivity()).putString("lang_selected_pos","0");

        StringBuffer selPos =new StringBuffer();
        StringBuffer serLang=new StringBuffer();
        for (GetLanguages lang : suggestedLanguages) {
            if (lang.isSelected()) {

                serLang.append("mag_lang=");
                // A single quote in the name becomes a backslash and double quote, so the only
                // single quotes are the ones that wrap the value.
                serLang.append("'"+lang.getLang().replace("'","\\\"") + "'");

                serLang.append(" OR ");
                // Records the 1-based position of every allLanguages entry with the same code.
                for(int i=0;i<allLanguages.size();i++)
                    if(allLanguages.get(i).getLang_code().equals(lang.getLang_code())) {
                        selPos.append(""+(i+1)+",");

                    }
            }
        }
        // Same steps for the languages outside the suggestion list.
        for (GetLanguages lang : otherLanguages) {
            if (lang.isSelected()) {

                serLang.append("mag_lang=");
                serLang.append("'"+lang.getLang().replace("'","\\\"") + "'");

                serLang.append(" OR ");
                for(int i=0;i<allLanguages.size();i++)
                    if(allLanguages.get(i).getLang_code().equals(lang.getLang_code())) {
                        selPos.append(""+(i+1)+",");

                    }
            }
        }
        if(serLang.length()>0) {

            // Drops the trailing " OR ". With allLanguages [English, French, German] and French
            // and German selected, this stores "mag_lang='French' OR mag_lang='German'" and
            // positions "2,3".
            UserPrefs.getInstance(getActivity()).putString("store_language", ""+serLang.substring(0, serLang.length()-4));
        }
        else
            UserPrefs.getInstance(getActivity()).putString("store_language", "mag_lang='All'");

        if(selPos.length()>0) {

            UserPrefs.getInstance(getActivity()).putString("lang_selected_pos", ""+selPos.substring(0,selPos.length()-1));
        }


    }

    /**
     * Shows the languages for a store. Its suggested languages are moved into the suggestion list
     * and preselected, every other language is unselected, and the result is saved right away.
     */
    public void selectStore(String storeId, boolean forceSelect) {
        // Without forceSelect, choosing the store already shown changes nothing.
        if (!forceSelect && selectedStoreId != null) {
            if (selectedStoreId.equals(storeId)) {
                return;
            }
        }

        selectedStoreId = storeId;

        String suggestedLangCodes = "";
        // A null or empty storeId leaves no suggestions, so the suggestion area is hidden and the
        // filter saves as 'All'.
        if (storeId != null && !storeId.isEmpty()) {
            for (Stores store : stores) {
                if (store.getStore_id().equals(storeId)) {
                    // found
                    suggestedLangCodes = store.getSug_lang_code();
                    break;
                }
            }
        }

        if (otherLanguages.size() > 0) {
            otherLanguages.clear();
        }
        // Both lists are rebuilt from allLanguages, so choices made for the previous store are
        // dropped.
        suggestedLanguages.clear();
        for (GetLanguages language : allLanguages) {
            language.setSelected(false);
            otherLanguages.add(language);
        }

        if (suggestedLangCodes != null && !suggestedLangCodes.isEmpty()) {
            String[] suggestedArray = suggestedLangCodes.split(",");
            // Codes are compared without regard to case. Each code moves at most its first match,
            // and codes with no match are ignored.
            for (String suggested : suggestedArray) {
                for (int j = 0; j < otherLanguages.size(); j++) {
                    if (suggested.equalsIgnoreCase(otherLanguages.get(j).getLang_code())) {
                        otherLanguages.get(j).setSelected(true);
                        suggestedLanguages.add(otherLanguages.get(j));
                        // Breaking right after the removal keeps index j from going past the
                        // shortened list.
                        otherLanguages.remove(j);
                        break;
                    }
                }
            }
            suggestionLayout.setVisibility(View.VISIBLE);
            suggestionList.setHasFixedSize(true);
            suggestionList.setLayoutManager(new LinearLayoutManager(getActivity()));
            suggestionList.setAdapter(new SelectedLanguageAdapter(suggestedLanguages));
            // With nested scrolling off, the lists scroll together inside the outer
            // NestedScrollView.
            suggestionList.setNestedScrollingEnabled(false);
        } else {
            suggestionLayout.setVisibility(View.GONE);
        }

        languageList.setHasFixedSize(true);
        languageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageList.setAdapter(new LanguageAdapter(otherLanguages));
        languageList.setNestedScrollingEnabled(false);

        // Returns to the top so the new suggestions are in view.
        scrollView.scrollTo(0, 0);

        // Saves the store's preselected suggestions as the filter without waiting for a click.
        saveLanguageFilter();
    }

    private void loadLanguages() {
        // Reads or fetches languages on the thread pool, then fills allLanguages and selects the
        // stored store on the main thread.
        new AsyncTask<Void, Void, ArrayList<GetLanguages>>() {
            @Override
            protected ArrayList<GetLanguages> doInBackground(Void... params) {
                try {
                    // Languages already in the database skip the network call.
                    ArrayList<GetLanguages> languagesList = languageDatabase.getLanguages();
                    if (languagesList != null && languagesList.size() > 0) {
                        return languagesList;
                    } else {
                        // The call runs synchronously here, since this code is already on a
                        // background thread.
                        List languages = (List) ApiClient.getApiService().getLanguage().execute().body();
                        if (languages != null && languages.size() > 0) {
                            // Sorted by the elements' natural ordering before they are stored.
                            Collections.sort(languages);
                            languageDatabase.saveLanguages(languages);
                            // An empty preference starts as 'All'; an existing value is converted
                            // by migrateStoreLanguage.
                            if (UserPrefs.getInstance(getActivity()).getStringPref("store_language").equals("")) {
                                UserPrefs.getInstance(getActivity()).putString("store_language_first_time", "mag_lang='All'");
                                UserPrefs.getInstance(getActivity()).putString("store_language", "mag_lang='All'");
                            }else{
                                migrateStoreLanguage();
                            }
                            // Records the fetch time in epoch seconds.
                            UserPrefs.getInstance(getActivity()).putString("language_time",""+(System.currentTimeMillis()/1000));
                            // Re-reads the database so the result is what was stored.
                            return languageDatabase.getLanguages();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure returns null, and onPostExecute then leaves the lists and views
                    // untouched.
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<GetLanguages> languagesList) {
                super.onPostExecute(languagesList);
                if (languagesList != null && languagesList.size() > 0) {
                    allLanguages.clear();
                    allLanguages.addAll(languagesList);

                    // The id is assigned before the call, so forceSelect must be true or the
                    // same-store check would return early.
                    selectedStoreId = languageDatabase.getStoreDetails().getStoreID();
                    selectStore(selectedStoreId, true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Has no methods; it is only checked in onAttach and kept until detach.
     */
    public interface LanguageChosenListener {
    }

    /**
     * Binds the suggestion list. Each click toggles a language and saves the filter again.
     */
    private class SelectedLanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<GetLanguages> languages = new ArrayList<>();
        public SelectedLanguageAdapter(ArrayList<GetLanguages> languages) {
            // Copies the references into a separate list, so the elements are the same objects
            // held in suggestedLanguages.
            this.languages.addAll(languages);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.user_choice_language_item, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            final LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
            // The left-to-right mark keeps the name's direction fixed whatever script it uses.
            holder.textView.setText("\u200E" + languages.get(pos).getLang());
            // The row's id holds its position, which the click handler reads back to find the
            // language.
            holder.parentLayout.setId(pos);
            if (languages.get(pos).isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String isSelected = "1";
                    int id = view.getId();
                    // Flips the flag and the checkbox together so the row matches the data.
                    if (languages.get(id).isSelected()) {
                        languages.get(id).setSelected(false);
                        isSelected = "0";
                        holder.checkBox.setChecked(false);
                    } else {
                        languages.get(id).setSelected(true);
                        isSelected = "1";
                        holder.checkBox.setChecked(true);
                    }

                    GetLanguages selected = languages.get(id);
                    // Sets the same flag on the entry in suggestedLanguages that has the same
                    // code, which saveLanguageFilter reads.
                    Iterator<GetLanguages> iterator = suggestedLanguages.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            GetLanguages language = iterator.next();
                            if (language.getLang_code().equals(selected.getLang_code())) {
                                language.setSelected(isSelected.equals("1"));
                                break;
                            }
                        }
                    }
                    // Every toggle rewrites both saved preferences.
                    saveLanguageFilter();
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }

    /**
     * Same as SelectedLanguageAdapter, but for the non-suggested languages held in otherLanguages.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<GetLanguages> languages = new ArrayList<>();
        public LanguageAdapter(ArrayList<GetLanguages> languages) {
            this.languages.addAll(languages);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.user_choice_language_item, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            final LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
            holder.textView.setText("\u200E" + languages.get(pos).getLang());
            holder.parentLayout.setId(pos);
            if (languages.get(pos).isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String isSelected = "1";
                    int id = view.getId();
                    if (languages.get(id).isSelected()) {
                        languages.get(id).setSelected(false);
                        isSelected = "0";
                        holder.checkBox.setChecked(false);
                    } else {
                        languages.get(id).setSelected(true);
                        isSelected = "1";
                        holder.checkBox.setChecked(true);
                    }

                    GetLanguages selected = languages.get(id);
                    // Keeps otherLanguages in step with the toggled row before the filter is saved
                    // again.
                    Iterator<GetLanguages> iterator = otherLanguages.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            GetLanguages language = iterator.next();
                            if (language.getLang_code().equals(selected.getLang_code())) {
                                language.setSelected(isSelected.equals("1"));
                                break;
                            }
                        }
                    }
                    saveLanguageFilter();
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }

    /**
     * Row views used by both adapters: the clickable parent, the language name and its checkbox.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        TextView textView;
        CheckBox checkBox;
        public LanguageViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.user_choice_language_item_parent);
            textView = itemView.findViewById(R.id.user_choice_language_item_text);
            checkBox = itemView.findViewById(R.id.user_choice_language_item_checkbox);
        }
    }

}
