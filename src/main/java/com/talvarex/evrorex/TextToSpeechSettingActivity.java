/*
 * Hosts a TextToSpeechSettingsFragment under a toolbar with a back arrow. It passes on the
 * language, country, content and title extras it was started with as the fragment's arguments.
 */
package com.talvarex.evrorex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class TextToSpeechSettingActivity extends AppCompatActivity {

    /**
     * These keys serve both for the incoming intent extras and for the fragment's argument bundle,
     * so callers and the fragment must use the same constants.
     */
    public static String EXTRA_LANG = "lang";
    public static String EXTRA_COUNTRY = "country";
    public static String EXTRA_CONTENT = "content";
    public static String EXTRA_TITLE = "title";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_speech_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.new_back);
        toolbar.setTitle("Text-to-speech preference");
        Fragment fragment = new TextToSpeechSettingsFragment();
        Bundle bundle = new Bundle();
        // Each extra is copied under the same key; a missing one is stored as whatever getString
        // returns for an absent key.
        bundle.putString(EXTRA_LANG, getIntent().getExtras().getString(EXTRA_LANG));
        bundle.putString(EXTRA_COUNTRY, getIntent().getExtras().getString(EXTRA_COUNTRY));
        bundle.putString(EXTRA_CONTENT, getIntent().getExtras().getString(EXTRA_CONTENT));
        bundle.putString(EXTRA_TITLE, getIntent().getExtras().getString(EXTRA_TITLE));
        fragment.setArguments(bundle);
        // replace puts the fragment into the content container and removes any fragment already
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to the normal back handling, and the super call still
        // runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
