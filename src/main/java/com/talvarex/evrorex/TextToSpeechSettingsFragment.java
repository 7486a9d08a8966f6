/*
 * Lets the user choose a text-to-speech language, voice and speech rate and hear the article
 * sample read aloud. onActivityCreated disables the preferences and creates the engine; onInit
 * then builds the language and voice lists, restores saved choices from shared preferences and
 * enables them. Both lists are index-based: entry 0 is "Default" and entry i maps to element i-1
 * of languagePairs or voiceList. The change listeners update the selection and replay the sample
 * through applyLanguageAndVoice, while onValueChanged persists confirmed dialog choices.
 */
package com.talvarex.evrorex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import org.jsoup.Jsoup;

import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.ActionButtonsPreference;
import com.talvarex.evrorex.views.ListPreferenceDialogFragment;
import com.talvarex.evrorex.views.TextViewPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Class that extends PreferenceFragmentCompat so we can view preferences
 *
 */
public class TextToSpeechSettingsFragment extends PreferenceFragmentCompat implements TextToSpeech.OnInitListener, ListPreferenceDialogFragment.OnValueChangedListener {

    /**
     * The language is stored as language_country and the voice as its name; an empty string means
     * the Default entry. The rate is stored as an int.
     */
    public static String PREF_LANGUAGE_KEY = "tts_lang_country";
    public static String PREF_VOICE_KEY = "tts_voice";
    public static String PREF_SPEECH_RATE_KEY = "speech_rate";

    /**
     * The article's locale from the intent extras; it is the base locale whenever no language has
     * been chosen.
     */
    private String countryCode;
    private String languageCode;
    /**
     * The user's language choice. applyLanguageAndVoice overrides the article locale only when
     * both parts are non-null, but loadVoices can set selectedLanguage alone.
     */
    private String selectedLanguage;
    private String selectedCountry;
    private com.talvarex.evrorex.views.ActionButtonsPreference actionButtons;

    private androidx.preference.ListPreference voicePref;
    private SeekBarPreference speechRatePref;
    private androidx.preference.ListPreference languagePref;

    private TextViewPreference previewText;

    private TextToSpeech tts;

    /**
     * These lists run parallel to the list entries with the Default entry left out, so list index
     * i maps to element i-1.
     */
    private ArrayList languagePairs;
    private ArrayList voiceList;
    private CharSequence[] languageEntries = null;
    private CharSequence[] languageValues = null;
    private CharSequence[] voiceEntries = null;
    private CharSequence[] voiceValues = null;
    /**
     * Set only when onInit succeeds; it gates the play button, applyLanguageAndVoice and the stop
     * in onValueChanged.
     */
    private boolean ttsReady = false;
    private Voice selectedVoice;
    private String sampleText = "This is an example of this language";
    private int playCount = 0;

    private SharedPreferences prefs = null;

    /**
     * This is the seek bar value, not the engine rate; getEffectiveRate divides it by 3, so the
     * default 5 becomes about 1.67.
     */
    private int speechRate = 5;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }

    /**
     * Fills the language and voice lists once the engine is ready
     *
     */
    @Override
    public void onInit(int status) {
        // If initialisation fails, nothing here runs and the preferences stay disabled.
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;

            loadLanguages();
            // Must run before loadVoices. It sets selectedLanguage from the saved preference, and
            // loadVoices filters voices by that language.
            int selectedLanguageIndex = findSelectedLanguageIndex();
            loadVoices();
            // Needs the voiceList that loadVoices just built. A saved voice that is not in the
            // filtered list gives 0, the Default entry.
            int selectedVoiceIndex = findSelectedVoiceIndex();
            selectVoiceAt(selectedVoiceIndex);

            languagePref.setEntries(languageEntries);
            languagePref.setEntryValues(languageValues);
            languagePref.setDefaultValue(languageEntries[0]); // Default
            languagePref.setSummary(languageEntries[selectedLanguageIndex]);
            languagePref.setEnabled(true);

            speechRatePref.setEnabled(true);

            setupVoicePreference(selectedVoiceIndex);

            // Both indices come from searches over the same lists that were just installed as
            // entries, so they are in range.
            languagePref.setValueIndex(selectedLanguageIndex);
            voicePref.setValueIndex(selectedVoiceIndex);

            // Pushes the restored rate to the engine and to the seek bar; this also stops any
            // speech.
            applySpeechRate();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The rate is read before the engine is created, so it is already set when onInit applies
        // it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        speechRate = prefs.getInt(PREF_SPEECH_RATE_KEY, 5);

        // Initialisation is asynchronous: onInit is called later with a status, and until then the
        // preferences below stay disabled.
        tts = new TextToSpeech(getContext(), this);
        languageCode = getArguments().getString(TextToSpeechSettingActivity.EXTRA_LANG);
        countryCode = getArguments().getString(TextToSpeechSettingActivity.EXTRA_COUNTRY);
        String title = getArguments().getString(TextToSpeechSettingActivity.EXTRA_TITLE);

        // The content may contain HTML; formatSampleText keeps only its text.
        sampleText = formatSampleText(getArguments().getString(TextToSpeechSettingActivity.EXTRA_CONTENT));

        languagePref = (ListPreference)getPreferenceScreen().findPreference("language");
        languagePref.setEnabled(false);

        voicePref = (ListPreference)getPreferenceScreen().findPreference("voice");
        voicePref.setEnabled(false);

        speechRatePref = (SeekBarPreference) getPreferenceScreen().findPreference("speech_rate");
        speechRatePref.setEnabled(false);

        speechRatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The rate changes only in memory here; it is written to shared preferences only
                // by onValueChanged for the speech_rate key.
                speechRate = Integer.valueOf(newValue.toString());
                applySpeechRate();
                applyLanguageAndVoice();
                return true;
            }
        });

        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // List values are the strings "0" to "n" built by loadLanguages, so parsing gives
                // the list index directly, and 0 clears the choice.
                selectLanguageAt(Integer.valueOf(newValue.toString()));

                applyLanguageAndVoice();

                return true;
            }
        });

        voicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Uses the same index mapping as the language list, with voice values built by
                // loadVoices.
                selectVoiceAt(Integer.valueOf(newValue.toString()));

                applyLanguageAndVoice();

                return true;
            }
        });

        previewText = (TextViewPreference) getPreferenceScreen().findPreference("tv_pref");
        previewText.setTexts(title, sampleText);

        // Create buttons in this preference screen
        actionButtons = (com.talvarex.evrorex.views.ActionButtonsPreference) getPreferenceScreen().findPreference("action_buttons");
        actionButtons.setButton1Text(R.string.tts_play).setButton1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before onInit succeeds do nothing.
                if(ttsReady) {

                    // If we are playing something, stop it first
                    if(tts.isSpeaking()) {
                        tts.stop();
                    }

                    // Base language and local are the ones in the article
                    if(languageCode.equalsIgnoreCase("en"))
                        tts.setLanguage(Locale.ENGLISH);
                    else
                        tts.setLanguage(new Locale(languageCode, countryCode));

                    // Reads the choice back from shared preferences instead of the fields. A
                    // nonzero index overrides the article locale, and the lookup also sets
                    // selectedLanguage and selectedCountry when it finds a match.
                    int languageIndex = findSelectedLanguageIndex();
                    if(languageIndex > 0) {
                        Pair p = (Pair)languagePairs.get(languageIndex - 1);
                        String selectedLanguage = (String)p.first;
                        String selectedCountry = (String)p.second;
                        tts.setLanguage(new Locale(selectedLanguage, selectedCountry));
                    }

                    // The saved voice is handled the same way; index 0 keeps the engine's default
                    // voice.
                    int voiceIndex = findSelectedVoiceIndex();
                    if(voiceIndex > 0) {
                       tts.setVoice((Voice)voiceList.get(voiceIndex - 1));
                    }

                    // Must come before speak, because applySpeechRate ends with tts.stop(), which
                    // would cut the sample off.
                    applySpeechRate();

                    speak(sampleText);
                }
            }
        }).setButton1Enabled(false);

        // Clears both saved choices and returns the rate, both lists and the selections to
        // Default, then replays the sample.
        actionButtons.setButton2Text(R.string.tts_reset).setButton2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the preferences
                prefs.edit().putString(PREF_LANGUAGE_KEY, "").commit();
                prefs.edit().putString(PREF_VOICE_KEY, "").commit();

                // Rate 5 is applied to the engine and the seek bar but is not written to shared
                // preferences.
                resetSpeechRate();
                resetLanguagePref();
                resetVoicePref();
                selectLanguageAt(0);
                selectVoiceAt(0);

                applySpeechRate();
                applyLanguageAndVoice();
            }
        }).setButton1Enabled(true);
        // Play is enabled right away; its handler does nothing until onInit sets ttsReady.
        actionButtons.setButton1Enabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap data = new HashMap();
        data.put("Page", "TTS Preference Page");
        data.put("OS", "Android");
        AppUtils.trackPageView(getActivity(), data);
    }

    @Override
    public void onDestroy() {
        // tts is null if onActivityCreated never ran. shutdown releases the engine after the
        // current speech is stopped.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Builds the engine state in layers: the article locale first, then the user's language if
     * both parts are set, then rate and voice, and finally it speaks the sample.
     */
    private void applyLanguageAndVoice() {
        if(ttsReady) {

            // If we are playing something, stop it first
            if (tts.isSpeaking()) {
                tts.stop();
            }

            // Base language and locale are the ones in the article
            if (languageCode.equalsIgnoreCase("en"))
                tts.setLanguage(Locale.ENGLISH);
            else
                tts.setLanguage(new Locale(languageCode, countryCode));

            // User language and locale are the ones selected in preferences
            if (selectedLanguage != null && selectedCountry != null) {
                Pair language = Pair.create(selectedLanguage, selectedCountry);
                tts.setLanguage(new Locale((String) language.first, (String) language.second));
            }

            // Runs before speak because it stops the engine.
            applySpeechRate();

            // The voice is set after the language, so the chosen voice takes effect on top of the
            // locale.
            if (selectedVoice != null) {
                tts.setVoice(selectedVoice);
            }

            speak(sampleText);
        }
    }

    /**
     * For example, speechRate 3 gives 1.0 (normal speed), while 0 would give 0 and is raised to
     * 0.3.
     */
    private void applySpeechRate() {

        tts.setSpeechRate(getEffectiveRate());

        // Keeps the seek bar in step when the rate was changed from code, as on restore or reset.
        speechRatePref.setValue(speechRate);

        tts.stop();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Check here if we are already showing the Dialog
        if(getFragmentManager().findFragmentByTag("com.talvarex.evrorex.TextToSpeechSettingsPreference.DIALOG") != null) {
            return; // Dialog is not null which means we are already visible
        }

        // Language and voice use the app's own list dialog, which reports back through
        // onValueChanged. Both share one tag, so the check above blocks a second dialog of either
        // kind.
        if (preference.getKey().equals("language")) {

            ListPreferenceDialogFragment dialog = new ListPreferenceDialogFragment(this, preference.getKey());
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialog.setArguments(bundle);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "com.talvarex.evrorex.TextToSpeechSettingsPreference.DIALOG");
        }
        else if (preference.getKey().equals("voice")) {

            ListPreferenceDialogFragment dialog = new ListPreferenceDialogFragment(this, preference.getKey());
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialog.setArguments(bundle);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "com.talvarex.evrorex.TextToSpeechSettingsPreference.DIALOG");
        }
        else {
            // Any other preference gets the default dialog handling.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Dialog callback: data is the chosen list index and positive tells whether the choice was
     * confirmed. The engine is stopped either way, but nothing changes on cancel.
     */
    @Override
    public void onValueChanged(String key, boolean positive, int data) {

        if(ttsReady)
            tts.stop();

        if (positive == true) {
            if (key.equals("language")) {

                HashMap data2 = new HashMap();
                data2.put("OS", "Android");
                data2.put("Engagement", "TTS - Preference - Language");
                data2.put("Page", "TTS Preference Page");
                AppUtils.trackEngagement(getActivity(), data2);

                // Index i maps to languagePairs[i-1]. For example, the pair (en, GB) is saved as
                // "en_GB", the form that findSelectedLanguageIndex compares against.
                if(data > 0) {
                    Pair p = (Pair)languagePairs.get(data - 1);
                    selectedLanguage = (String)p.first;
                    selectedCountry = (String)p.second;
                    prefs.edit().putString(PREF_LANGUAGE_KEY, selectedLanguage + "_" + selectedCountry).commit();
                }
                else {
                    // Delete the users preference
                    prefs.edit().putString(PREF_LANGUAGE_KEY, "").commit();
                    selectedLanguage = null;
                    selectedCountry = null;
                }
                // data indexes languageEntries directly, because entry 0 there is Default.
                languagePref.setSummary(languageEntries[data]);

                // Voices depend on the language, so the saved voice is dropped and the list is
                // rebuilt. With data 0, selectedLanguage is null and loadVoices falls back to the
                // article language.
                prefs.edit().putString(PREF_VOICE_KEY, "").commit(); // Clear the voice
                selectedVoice = null;
                resetVoicePref();
                loadVoices(); // reloads the voices for the language selected or defaults to article language

                // Index 0 matches the voice that was just cleared.
                setupVoicePreference(0);

            }
            else if (key.equals("voice")) {

                HashMap data2 = new HashMap();
                data2.put("OS", "Android");
                data2.put("Engagement", "TTS - Preference - Voice");
                data2.put("Page", "TTS Preference Page");
                AppUtils.trackEngagement(getActivity(), data2);

                if(data > 0) {
                    // The voice is saved by name, which is the key findSelectedVoiceIndex matches
                    // on.
                    selectedVoice = (Voice)voiceList.get(data - 1);
                    prefs.edit().putString(PREF_VOICE_KEY, selectedVoice.getName()).commit();
                }
                else {
                    selectedVoice = null;
                    prefs.edit().putString(PREF_VOICE_KEY, "").commit();
                }

                voicePref.setSummary(voiceEntries[data]);
            }
            else if (key.equals("speech_rate")) {
                // Persists the in-memory rate last set by the seek bar listener.
                prefs.edit().putInt(PREF_SPEECH_RATE_KEY, speechRate).commit();
            }
        }
    }

    /**
     * Builds voice entries "Default" and "Voice 1" to "Voice n", with values "0" to "n", for
     * offline voices whose locale language matches selectedLanguage, compared case-insensitively.
     */
    private void loadVoices() {
        // Use the language user selected, if not defaults to the article language
        if (selectedLanguage == null) {
            // After this, selectedLanguage is non-null while selectedCountry may still be null, so
            // applyLanguageAndVoice keeps the article locale.
            selectedLanguage = languageCode;
        }

        Iterator<Voice> voiceIterator = tts.getVoices().iterator();

        voiceList = new ArrayList();
        ArrayList<CharSequence> voiceNames = new ArrayList();
        ArrayList<CharSequence> voiceIds = new ArrayList();

        voiceNames.add("Default");
        voiceIds.add("0");

        // id counts only the voices that are kept, so value "k" always names voiceList[k-1]. For
        // example, if three voices arrive and the second needs the network, Voice 1 and Voice 2
        // are the first and third.
        int id = 1;
        while(voiceIterator.hasNext()) {
            Voice voice = voiceIterator.next();

            // Don't add voices that needs data connection or if not associated with language
            if(voice.isNetworkConnectionRequired() || !(voice.getLocale().getLanguage().equalsIgnoreCase(selectedLanguage)))
                continue;

            voiceNames.add("Voice " + id);
            voiceList.add(voice);

            voiceIds.add(String.valueOf(id));

            id++;
        }

        voiceEntries = new CharSequence[voiceNames.size()];
        voiceEntries = voiceNames.toArray(voiceEntries);

        voiceValues = new CharSequence[voiceIds.size()];
        voiceValues = voiceIds.toArray(voiceValues);
    }

    /**
     * Uses the same scheme for languages: entry 0 is Default, and each locale that has a country
     * adds its display name, a (language, country) Pair and the next id.
     */
    private void loadLanguages() {
        Iterator<Locale> localeIterator = tts.getAvailableLanguages().iterator();

        ArrayList<CharSequence> localeNames = new ArrayList();
        languagePairs = new ArrayList();
        ArrayList<CharSequence> localeIds = new ArrayList();

        // Add a default to this list
        localeNames.add("Default");
        localeIds.add("0");

        int id = 1;
        while (localeIterator.hasNext()) {
            Locale locale = localeIterator.next();

            // Don't include the locale without a country
            if(TextUtils.isEmpty(locale.getCountry()))
                continue;

            localeNames.add(locale.getDisplayName());
            languagePairs.add(Pair.create(locale.getLanguage(), locale.getCountry()));

            localeIds.add(String.valueOf(id));

            id++;
        }

        languageEntries = new CharSequence[localeNames.size()];
        languageEntries = localeNames.toArray(languageEntries);

        languageValues = new CharSequence[localeIds.size()];
        languageValues = localeIds.toArray(languageValues);
    }

    /**
     * Jsoup parses the content as HTML and returns its text with the tags removed.
     */
    public String formatSampleText(String sampleText) {
        return Jsoup.parse(sampleText).text();
    }

    /**
     * voiceIndex must be a valid index into voiceEntries; it sets only the summary, not the
     * selected value.
     */
    private void setupVoicePreference(int voiceIndex) {
        voicePref.setEntries(voiceEntries);
        voicePref.setEntryValues(voiceValues);
        voicePref.setDefaultValue(voiceEntries[0]); // Default ie. "Default"
        voicePref.setSummary(voiceEntries[voiceIndex]);
        voicePref.setEnabled(true);
    }

    public void speak(String text) {

        // QUEUE_FLUSH drops anything queued or playing, so each sample starts fresh; "FINISHED" is
        // the utterance id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null,"FINISHED");

        playCount += 1;
    }

    /**
     * position is a list index; 0 clears the choice so that the article language is used.
     */
    private void selectLanguageAt(int position) {
        if(position == 0) {
            selectedLanguage = null; // This resets this to the article language
            selectedCountry = null;
        }
        else {
            Pair language = (Pair)languagePairs.get(position - 1);
            selectedLanguage = (String)language.first;
            selectedCountry = (String)language.second;
        }
    }

    private float getEffectiveRate() {
        return Math.max(speechRate / 3.0F, 0.3F);        // scales the stored rate for the tts engine, never below 0.3
    }

    /**
     * Forces the default of 5, about 1.67 on the engine, and stops any speech just as
     * applySpeechRate does.
     */
    private void resetSpeechRate() {
        speechRate = 5;
        tts.setSpeechRate(getEffectiveRate());
        speechRatePref.setValue(speechRate);

        tts.stop();
    }

    /**
     * Returns the list index of the saved language_country string, matched case-insensitively, or
     * 0 if nothing is saved or the locale is no longer offered. A match also sets selectedLanguage
     * and selectedCountry.
     */
    private int findSelectedLanguageIndex() {
        String prefStr = prefs.getString(PREF_LANGUAGE_KEY, "");
        if(prefStr.equals("")) {
            return 0;
        }

        int id = 0;
        while(id < languagePairs.size()) {
            Pair language = (Pair)languagePairs.get(id);
            String languageStr = (String)language.first + "_" +(String)language.second;
            if(languageStr.equalsIgnoreCase(prefStr)) {
                selectedLanguage = (String)language.first;
                selectedCountry = (String)language.second;
                return id + 1;
            }
            id++;
        }


        return 0;
    }

    // Reset the language list back to first item ie. "Default"
    private void resetLanguagePref() {

        // The guard makes this do nothing before onInit has built the entries.
        if(languagePref != null && languageEntries != null && languageEntries.length > 0) {
            languagePref.setSummary(languageEntries[0]);
            languagePref.setValueIndex(0);
        }
    }

    // Reset the voice list back to first item ie. "Default"
    private void resetVoicePref() {

        if(voicePref != null && voiceEntries != null && voiceEntries.length > 0) {
            voicePref.setSummary(voiceEntries[0]);
            voicePref.setValueIndex(0);
        }
    }

    /**
     * Names are compared case-insensitively against the current, language-filtered voiceList, so a
     * voice saved for another language gives 0.
     */
    private int findSelectedVoiceIndex() {
        String prefStr = prefs.getString(PREF_VOICE_KEY, "");
        if(prefStr.equals("")) {
            return 0;
        }

        int id = 0;
        while(id < voiceList.size()) {
            Voice voice = (Voice)voiceList.get(id);
            // Found a match
            if(voice.getName().equalsIgnoreCase(prefStr)) {
                return id + 1;
            }
            id++;
        }

        return 0;
    }

    /**
     * Uses the same mapping as the voice values: 0 is Default and k is voiceList[k-1].
     */
    private void selectVoiceAt(int position) {
        if(position == 0) {
            selectedVoice = null; // This resets this to the default
        }
        else {
            selectedVoice = (Voice)voiceList.get(position - 1);
        }
    }
}
