/*
 * Lets the user filter search results by language and by an all-or-gold type from a bottom sheet,
 * reporting each change to the host activity through SearchFiltersListener. newInstance stores the
 * preselected language code and the type in static fields. onCreateView loads the languages from
 * the database, puts an "All" entry at the front and marks the preselected entry. setupViews binds
 * the list, two tabs that swap between the list and the radio group, and the radio group, whose
 * first check is only recorded. Later changes go through updateSelection, which reports the
 * current selection and type and closes the sheet.
 */
package com.talvarex.evrorex.search;

import android.content.Context;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import com.talvarex.evrorex.models.GetLanguages;
import adapter.LanguageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFiltersDialog extends BottomSheetDialogFragment implements LanguageAdapter.LanguageSelectionListener {
    private View rootView;
    private SearchFiltersListener listener;
    private RecyclerView languageRecycler;
    private MagazineDatabase languageStore;
    private TextView doneButton,clearButton,languageTab,magazineTab;
    private RadioGroup filterRadioGroup;
    private RadioButton allRadio,goldRadio;
    /**
     * Static, so these hold the values from the latest newInstance call. filterType is "0" for all
     * and "1" for gold, as the radio handler sets it.
     */
    private static String selectedLanguageCode;
    private static String filterType = "0";
    private ArrayList<GetLanguages> allLanguages = new ArrayList<>();
    private ArrayList<GetLanguages> displayedLanguages = new ArrayList<>();
    /**
     * The languages last chosen in the list adapter. A radio change reports them again with the
     * new type.
     */
    private List<GetLanguages> selectedLanguages = new ArrayList<>();

    /**
     * Stays false until the radio group's first check, which setupViews triggers with setChecked.
     * That first event only records the type, so opening the sheet reports nothing.
     */
    private boolean filterChanged = false;

    public static SearchFiltersDialog newInstance(String languages,String filter) {
        selectedLanguageCode = languages;
        filterType = filter;
        return new SearchFiltersDialog();
    }

    public SearchFiltersDialog() {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_filter_layout, container, false);
        languageStore = new MagazineDatabase(getActivity());
        if (languageStore != null)
            languageStore.openDatabase();
        // The host activity must implement SearchFiltersListener, or this cast throws
        // ClassCastException.
        listener = (SearchFiltersListener) getActivity();
        allLanguages = languageStore.getLanguages();

        // When the database returns no languages, displayedLanguages stays empty and the list
        // shows nothing.
        if (allLanguages != null && allLanguages.size() > 0) {
            // With no preselected code, the "All" entry is selected and placed first, followed by
            // every stored language as loaded.
            if (selectedLanguageCode == null || selectedLanguageCode.equalsIgnoreCase("")) {
                GetLanguages allAllLangauges = new GetLanguages();
                allAllLangauges.setLang_code("All");
                allAllLangauges.setDisplay_name("All");
                allAllLangauges.setLang("All");
                allAllLangauges.set_lang("All");
                allAllLangauges.setSelected(true);

                displayedLanguages.add(0,allAllLangauges);
                displayedLanguages.addAll(allLanguages);

            }else{
                // Each language whose code equals the preselected one, ignoring case, is marked
                // selected, and the "All" entry then goes in front unselected. For example, if the
                // code matches the third stored language, the list becomes All followed by the
                // stored languages, with that third one marked.
                for (GetLanguages get_languages :allLanguages) {
                    if (get_languages.getLang_code().equalsIgnoreCase(selectedLanguageCode)) {
                        get_languages.setSelected(true);
                    }
                    displayedLanguages.add(get_languages);
                }

                    GetLanguages allAllLangauges = new GetLanguages();
                    allAllLangauges.setLang_code("All");
                    allAllLangauges.setDisplay_name("All");
                    allAllLangauges.setLang("All");
                    allAllLangauges.set_lang("All");
                    allAllLangauges.setSelected(false);
                    displayedLanguages.add(0,allAllLangauges);

            }

        }

        setupViews();

        return rootView;
    }

    public void setupViews(){
        languageRecycler = (RecyclerView) rootView.findViewById(R.id.search_language_recyclerview);
        languageRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageRecycler.setHasFixedSize(true);
        // The adapter also receives selectedLanguageCode and this dialog, which it calls back
        // through onLanguagesSelected.
        languageRecycler.setAdapter(new LanguageAdapter(displayedLanguages,getActivity(),true,SearchFiltersDialog.this,selectedLanguageCode));

        doneButton = (TextView) rootView.findViewById(R.id.btn_done);
        clearButton = (TextView) rootView.findViewById(R.id.btn_clear);
        languageTab = (TextView) rootView.findViewById(R.id.txt_language);
        magazineTab = (TextView) rootView.findViewById(R.id.txt_magazine);

        filterRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        allRadio = (RadioButton)rootView.findViewById(R.id.search_all_radio_btn);
        goldRadio = (RadioButton)rootView.findViewById(R.id.search_gold_radio_btn);

        doneButton.setVisibility(View.GONE);
        // Reports the current selection and type, then closes, but only when a listener is set.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onFiltersApplied(selectedLanguages,filterType);
                    dismiss();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the stored selection and the type to all before telling the host, so none
                // of the old choice remains in this instance.
                if (listener != null){
                    selectedLanguages = new ArrayList<>();
                    filterType = "0";
                    listener.onFiltersCleared();
                    dismiss();
                }
            }
        });

        languageTab.setTextColor(getActivity().getResources().getColor(R.color.magazineColor));
        languageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageTab.setTextColor(getActivity().getResources().getColor(R.color.magazineColor));
                magazineTab.setTextColor(getActivity().getResources().getColor(R.color.selected_color));
                filterRadioGroup.setVisibility(View.GONE);
                languageRecycler.setVisibility(View.VISIBLE);
            }
        });

        magazineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                magazineTab.setTextColor(getActivity().getResources().getColor(R.color.magazineColor));
                languageTab.setTextColor(getActivity().getResources().getColor(R.color.selected_color));
                languageRecycler.setVisibility(View.GONE);
                filterRadioGroup.setVisibility(View.VISIBLE);
            }
        });
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedButton) {
                // checkedButton is -1 when the group is cleared, and this check skips that case.
                RadioButton rb=(RadioButton)radioGroup.findViewById(checkedButton);
                if(rb != null && checkedButton>-1){
                    try {
                        // The button's label decides the type: a match with the all string gives
                        // "0", and any other label gives "1".
                        if (rb.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.all))){
                            filterType = "0";
                            if (filterChanged){
                                updateSelection(selectedLanguages, true,true);

                            }
                            filterChanged =   true;
                        }else{
                            filterType = "1";
                            if (filterChanged){
                                updateSelection(selectedLanguages, true,true);
                            }
                            filterChanged = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        // Checking a radio here fires the listener above once with filterChanged still false,
        // which sets the type and enables reporting for later changes.
        if (filterType.equalsIgnoreCase("1")){
            goldRadio.setChecked(true);
        }else{
            allRadio.setChecked(true);
        }
    }

    @Override
    public void onLanguagesSelected(List languages, boolean isSingle) {
        updateSelection(languages, isSingle,false);
    }

    /**
     * With isRadioSelected the stored list is kept, so a type change re-reports the same
     * languages; a list selection replaces it instead. The identity check stops the stored list
     * being added to itself, which would double every entry. isSingle closes the sheet after
     * reporting, as every radio change does.
     */
    private void updateSelection(List<GetLanguages> languages, boolean isSingle,boolean isRadioSelected) {
        if (!isRadioSelected){
            selectedLanguages.clear();
        }

        if (languages != selectedLanguages) selectedLanguages.addAll(languages);
        if (listener != null){
            listener.onFiltersApplied(selectedLanguages,filterType);
        }
        if (isSingle) dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * commitAllowingStateLoss lets the sheet be added even after the host has saved its state,
     * where a plain commit would throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {

        }
    }

    /**
     * onFiltersApplied receives the chosen languages and the type "0" or "1". onFiltersCleared is
     * sent by Clear instead.
     */
    public interface SearchFiltersListener {
        void onFiltersApplied(List<GetLanguages> languages, String type);
        void onFiltersCleared();
    }
}
