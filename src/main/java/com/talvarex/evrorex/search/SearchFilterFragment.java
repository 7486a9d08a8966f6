/*
 * Bottom sheet that lets the user pick a language and an all-or-other magazine filter for search,
 * and reports each choice to the host activity through FilterListener. newInstance stores the
 * language code and filter type in static fields. onCreateView builds the language list from the
 * database, puts an "All" entry at the top and marks the preselected row, then calls setupViews to
 * wire the tabs, radio group and buttons. A language pick from LanguageAdapter, or a radio change
 * after the first one, goes through applyLanguages, which notifies the listener and may dismiss
 * the sheet.
 */
package com.talvarex.evrorex.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetLanguages;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import adapter.LanguageAdapter;
import app.database.MagazineDatabase;

public class SearchFilterFragment extends BottomSheetDialogFragment implements LanguageAdapter.LanguageSelectionListener {

    private View rootView;
    private RecyclerView languageRecyclerView;
    private ArrayList allLanguages = new ArrayList<>();
    private ArrayList languageList = new ArrayList<>();
    private MagazineDatabase languageManager;
    private TextView doneButton, clearButton, languageTab,magazineTab;
    private List selectedLanguages = new ArrayList<>();
    /**
     * Static, so the value from the latest newInstance call is shared by every instance and is not
     * restored from fragment arguments.
     */
    private static String languageCode;
    private RadioGroup filterGroup;
    /**
     * "0" matches the All radio and "1" the other radio; the value starts as "0" until newInstance
     * sets it.
     */
    private static String filterType = "0";
    private RadioButton allRadio,goldRadio;
    private FilterListener listener;
    /**
     * False until the radio group's first checked change, which comes from the setChecked call at
     * the end of setupViews and must not apply the filter.
     */
    private boolean radioInitialized = false;

    public interface FilterListener
    {
        void onFilterApplied(List selectedLanguages, String filterType);
        void onFilterCleared();
    }

    /**
     * Must be called before the sheet's view is created, since onCreateView and setupViews read
     * the static values it sets.
     */
    public static SearchFilterFragment newInstance(String langCode, String mainFilterType)
    {
        languageCode = langCode;
        filterType = mainFilterType;
        return new SearchFilterFragment();
    }

    public void setupViews()
    {
        languageRecyclerView = rootView.findViewById(R.id.search_language_recyclerview);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageRecyclerView.setHasFixedSize(true);
        // The adapter gets the shared languageList, so onCreateView has to fill that list before
        // this runs.
        LanguageAdapter languageAdapter = new LanguageAdapter(languageList, getActivity(), true, this,languageCode);
        languageRecyclerView.setAdapter(languageAdapter);
        doneButton = rootView.findViewById(R.id.btn_done);
        clearButton = rootView.findViewById(R.id.btn_clear);
        languageTab = rootView.findViewById(R.id.txt_language);
        magazineTab = rootView.findViewById(R.id.txt_magazine);
        filterGroup = rootView.findViewById(R.id.radio_group);
        allRadio = rootView.findViewById(R.id.search_all_radio_btn);
        goldRadio = rootView.findViewById(R.id.search_gold_radio_btn);
        doneButton.setVisibility(View.GONE);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener attached, nothing happens and the sheet stays open.
                if(listener != null){
                    listener.onFilterApplied(selectedLanguages,filterType);
                    dismiss();

                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets the selection and the static filter type to "0" before telling
                // the host.
                if(listener != null){
                    selectedLanguages = new ArrayList<>();
                    filterType = "0";
                    listener.onFilterCleared();
                    dismiss();
                }
            }
        });

        // The language tab starts highlighted; the two tab handlers swap the colors and switch
        // between showing the list and the radio group.
        languageTab.setTextColor(getActivity().getResources().getColor(R.color.magColor));
        languageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageTab.setTextColor(getActivity().getResources().getColor(R.color.magColor));
                magazineTab.setTextColor(getActivity().getResources().getColor(R.color.selected_color));
                filterGroup.setVisibility(View.GONE);
                languageRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        magazineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magazineTab.setTextColor(getActivity().getResources().getColor(R.color.magColor));
                languageTab.setTextColor(getActivity().getResources().getColor(R.color.selected_color));
                languageRecyclerView.setVisibility(View.GONE);
                filterGroup.setVisibility(View.VISIBLE);
            }
        });

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, so no button is found and the change
                // is ignored.
                if(radioButton != null && checkedId > -1){
                    try {
                        // Any button whose text differs from the All string, compared ignoring
                        // case, counts as filter "1".
                        if(radioButton.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.all)))
                        {
                            filterType = "0";
                            // Example: when filterType is "1" at open, the other radio is checked
                            // below and this handler runs with radioInitialized false, so only the
                            // flag is set; a later tap on All sets "0", applies it and dismisses
                            // the sheet.
                            if(radioInitialized)
                                applyLanguages(selectedLanguages, true, true);
                            radioInitialized = true;
                        }else{
                            filterType = "1";
                            if(radioInitialized)
                                applyLanguages(selectedLanguages, true, true);
                            radioInitialized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Checking the saved choice here fires the radio listener once, and that call sets
        // radioInitialized.
        if(filterType.equalsIgnoreCase("1")){
            goldRadio.setChecked(true);
        }else{
            allRadio.setChecked(true);
        }
    }

    @Override
    public void onLanguagesSelected(List languages, boolean isFromClick) {
        applyLanguages(languages,isFromClick,false);
    }

    // A radio change keeps the current selection; a language change replaces it
    private void applyLanguages(List languages, boolean isFromClick, boolean isFromRadio){
        if (!isFromRadio)
            selectedLanguages.clear();
        selectedLanguages.addAll(languages);
        if(listener != null){
            // The listener receives the selectedLanguages list object itself, not a copy.
            listener.onFilterApplied(selectedLanguages,filterType);
        }
        if(isFromClick){
            dismiss();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.search_filter_layout, container, false);
        languageManager = new MagazineDatabase(getActivity());
        languageManager.openDatabase();
        // The host activity must implement FilterListener, otherwise this cast throws
        // ClassCastException.
        listener = (FilterListener) getActivity();
        allLanguages = languageManager.getLanguages();
        // A null or empty language table leaves languageList empty, so the adapter gets no rows.
        if(allLanguages != null && allLanguages.size() > 0)
        {
            // With a saved code, each language whose code matches ignoring case is marked
            // selected, and "All" is added unselected at the front; for example, code "EN" matches
            // a row coded "en".
            if(languageCode != null && !languageCode.equalsIgnoreCase("")){
                for(Object obj : allLanguages){
                    GetLanguages language = (GetLanguages) obj;
                    if(language.getLang_code().equalsIgnoreCase(languageCode)){
                        language.setSelected(true);
                    }
                    languageList.add(language);
                }

                GetLanguages allLangs = new GetLanguages();
                allLangs.setLang_code("All");
                allLangs.setDisplay_name("All");
                allLangs.setLang("All");
                allLangs.set_lang("All");
                allLangs.setSelected(false);
                languageList.add(0,allLangs);
            }else{
                GetLanguages allLangs = new GetLanguages();
                allLangs.setLang_code("All");
                allLangs.setDisplay_name("All");
                allLangs.setLang("All");
                allLangs.set_lang("All");
                allLangs.setSelected(true);
                languageList.add(0,allLangs);
                languageList.addAll(allLanguages);
            }
        }
        setupViews();
        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the sheet be added after the host has saved its state; an
        // IllegalStateException from the transaction is swallowed and the sheet is simply not
        // shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }
}
