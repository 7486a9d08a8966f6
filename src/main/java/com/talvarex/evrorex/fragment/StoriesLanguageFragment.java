/*
 * Lets the user pick which languages stories are shown in, as a set of selectable tags.
 * onCreateView shows a loading dialog and, when a network transport is active, starts
 * StoriesLanguagesTask with this fragment as its callback; otherwise it shows the no-internet
 * text. onLanguagesLoaded fills the tags and pre-selects the codes saved in the comma-separated
 * "stories_lang" preference. Each tag tap toggles that tag, updates the preference, logs an
 * engagement event and pushes the new selection through AppUtils.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.task.StoriesLanguagesTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StoriesLanguageFragment extends Fragment implements StoriesLanguagesTask.LanguagesCallback{

    /**
     * Captured in onCreate from getActivity and used later by onLanguagesLoaded and by the tag
     * click handler when pushing the selection.
     */
    private Context context;
    public static StoriesLanguageFragment newInstance() {
        StoriesLanguageFragment fragment = new StoriesLanguageFragment();
        return fragment;
    }

    private TagContainerLayout tagLayout;
    private LoadingDialog loadingDialog;
    private TextView noInternetText;
    /**
     * Holds the loaded NewsLanguageModel items in the same order their tags are added, so
     * onTagClick uses a tag's position as an index here.
     */
    private ArrayList languages = new ArrayList();
    private RelativeLayout storiesCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.stories_lang_fragment,null);
        // The dialog is shown before the network check, so the offline branch below and
        // onLanguagesLoaded are where it gets dismissed.
        loadingDialog = new LoadingDialog(getContext(),true);
        loadingDialog.show();
        tagLayout = (TagContainerLayout)v.findViewById(R.id.stories_tag_tag_layout);
        noInternetText = (TextView)v.findViewById(R.id.txt_no_internet);
        storiesCard = (RelativeLayout)v.findViewById(R.id.card_view_stories_lang);
        if (AppUtils.hasActiveTransport(getActivity())) {
            noInternetText.setVisibility(View.GONE);
            // The task object isn't kept; this fragment is passed as its LanguagesCallback, so the
            // results arrive in onLanguagesLoaded.
            new StoriesLanguagesTask(getActivity(), this, false);
        } else {
            noInternetText.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
        }

        tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagClick(int position, String text) {

                // toggleSelectTagView returns the tag's new selected state, so true means the tap
                // added a language and false means it removed one.
                boolean isTagSelected = tagLayout.toggleSelectTagView(position);

                // Every tap sets the activity result, whether it adds or removes a language.
                getActivity().setResult(115,new Intent());
                // Read before either branch, so the add or remove works on the saved list as it
                // was before this tap.
                String selectedLanguages = UserPrefs.getInstance(getActivity()).getStringWithDefault("stories_lang","");

                if (isTagSelected) {
                    // Only an added language becomes the current language code; removing a
                    // language leaves the current code as it was.
                    UtilsKt.setLanguageCode(((NewsLanguageModel)languages.get(position)).getLang_code());
                    HashMap engagementData = new HashMap();
                    engagementData.put("OS","Android");
                    engagementData.put("Engagement","SE - Language Add - "+((NewsLanguageModel)languages.get(position)).getLang_code());
                    engagementData.put("Page","Stories Edit Page");
                    AppUtils.trackEngagement(getActivity(),engagementData);
                    // A new code goes in front: with "ta" saved, adding "en" stores "en,ta"; with
                    // nothing saved it stores just "en", with no stray comma.
                    if (selectedLanguages.equals("")) {
                        UserPrefs.getInstance(getActivity()).putStringValue("stories_lang",((NewsLanguageModel)languages.get(position)).getLang_code());
                    } else {
                        UserPrefs.getInstance(getActivity()).putStringValue("stories_lang",((NewsLanguageModel)languages.get(position)).getLang_code()+","+selectedLanguages);
                    }
                } else {
                    HashMap engagementData = new HashMap();
                    engagementData.put("OS","Android");
                    engagementData.put("Engagement","SE - Language Remove - "+((NewsLanguageModel)languages.get(position)).getLang_code());
                    engagementData.put("Page","Stories Edit Page");
                    AppUtils.trackEngagement(getActivity(),engagementData);
                    // Removing splits, drops the code and joins again, so "en,ta" minus "en" gives
                    // "ta". An empty preference splits into one empty string, which joins back to
                    // "".
                    List<String> selectedLanguagesList = new ArrayList<String>(Arrays.asList(selectedLanguages.split(",")));

                    if (selectedLanguagesList.contains(((NewsLanguageModel)languages.get(position)).getLang_code())) {
                        selectedLanguagesList.remove(((NewsLanguageModel)languages.get(position)).getLang_code());
                    }

                    selectedLanguages = TextUtils.join(",",selectedLanguagesList);
                    UserPrefs.getInstance(getActivity()).putStringValue("stories_lang",selectedLanguages);
                }

                // Runs after every tap, with the preference already updated.
                AppUtils.pushStoriesLanguage(context);
            }
        });

        return v;
    }

    @Override
    public void onLanguagesLoaded(ArrayList data) {
        // A null or empty list is handled like a failed load: the card is hidden and the not-found
        // message reuses the no-internet text view.
        if (data != null && data.size() > 0) {
            storiesCard.setVisibility(View.VISIBLE);
            languages.addAll(data);
            loadingDialog.dismiss();
            String selectedLanguage = UserPrefs.getInstance(context).getStringWithDefault("stories_lang", "");
            List<String> selectedCodes = Arrays.asList(selectedLanguage.split(","));
            // Existing tags are cleared so the tags are rebuilt from this data alone.
            tagLayout.removeAllTags();
            for (NewsLanguageModel langauge: (ArrayList<NewsLanguageModel>) data) {
                // Matching compares each stored code exactly. For example, "en" is found in
                // "ta,en".
                if (selectedCodes.contains(langauge.getLang_code())) {
                    tagLayout.addSelectedTag(langauge.getDisplay_name());
                } else {
                    tagLayout.addTag(langauge.getDisplay_name());
                }
            }

            noInternetText.setVisibility(View.GONE);

        } else {
            noInternetText.setText(context.getResources().getString(R.string.no_languages_found));
            noInternetText.setVisibility(View.VISIBLE);
            storiesCard.setVisibility(View.GONE);
            loadingDialog.dismiss();
        }


    }
}
