/*
 * Shows one of three fragment types in a single frame, chosen by the integer "fragmentid" extra
 * (default 1), under a toolbar with a back arrow. setupFragment maps id 1 to
 * SavedArticlesFragment2, ids 2 and 6 to FollowingFragment, and ids 4 and 5 to
 * SavedArticlesFragment, each with a "commimgFrom" argument. Any other id commits an empty
 * transaction, so the frame stays blank. Results from screens launched from here, and a false
 * "news_download" preference on restart, make the current fragment reload.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.fragment.FollowingFragment;
import com.talvarex.evrorex.fragment.SavedArticlesFragment;
import com.talvarex.evrorex.fragment.SavedArticlesFragment2;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Locale;

public class NewsSideMenuActivity extends AppCompatActivity {

    private SavedArticlesFragment articleFragment;
    private SavedArticlesFragment2 newsHomeFragment;
    private FollowingFragment newsFeedFragment;

    private int fragmentId;

    /**
     * Each call creates a new fragment and keeps it in a field, which onActivityResult uses to
     * refresh it. Only id 5 also passes the "articlemodel" list taken from the intent.
     */
    private void setupFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        if (fragmentId == 1) {
            newsHomeFragment = new SavedArticlesFragment2();
            transaction.replace(R.id.mFrameNewsFragment, newsHomeFragment);
            Bundle bundle = new Bundle();
            bundle.putString("commimgFrom", "News");
            newsHomeFragment.setArguments(bundle);
        } else if (fragmentId == 2 || fragmentId == 6 ) {
            newsFeedFragment = new FollowingFragment();
            transaction.replace(R.id.mFrameNewsFragment, newsFeedFragment);
            Bundle bundle = new Bundle();
            bundle.putString("commimgFrom", "News");
            newsFeedFragment.setArguments(bundle);
        } else if (fragmentId == 4 || fragmentId == 5) {
            articleFragment = new SavedArticlesFragment();
            transaction.replace(R.id.mFrameNewsFragment, articleFragment);
            Bundle bundle = new Bundle();
            if (fragmentId == 4) {
                bundle.putString("commimgFrom", "SavedArticles");
            } else {
                bundle.putString("commimgFrom", "SearchArticles");
                bundle.putSerializable("articlemodel", (ArrayList) getIntent().getSerializableExtra("articlemodel"));
            }
            articleFragment.setArguments(bundle);

        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with requestCode 0 or no data are ignored. For id 1 the saved articles reload
        // and the method returns; for ids 2 or 6 the following list refreshes.
        if (requestCode != 0 && data != null) {
            if(fragmentId == 1){
                if(newsHomeFragment!=null) {
                    newsHomeFragment.loadSavedArticles();
                    return;
                }
            }
            if (fragmentId == 2 || fragmentId == 6 ) {
                if(newsFeedFragment!=null)
                    newsFeedFragment.refreshContent();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_side_menu);
        // When the screen_type string resource is "1", orientation is locked to portrait.
        String screenFlag = getResources().getString(R.string.screen_type);
        if (screenFlag.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fragmentId = getIntent().getIntExtra("fragmentid", 1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppCompatTextView textView = (AppCompatTextView) findViewById(R.id.headerText);


        // Ids 4, 5 and 6 set "is_saved_article_changed" to 1 and recolor the toolbar. Only id 5
        // shows the "title" extra, uppercased with English rules so the result does not depend on
        // the device locale, e.g. "world" becomes "WORLD".
        if (fragmentId == 4 || fragmentId == 5 || fragmentId == 6) {
            UserPrefs.getInstance(NewsSideMenuActivity.this).putInt("is_saved_article_changed", 1);

            toolbar.setBackgroundColor(getResources().getColor(R.color.articleColor));
            if (fragmentId == 5) {
                String title = getIntent().getStringExtra("title");

                title = title.toString().toUpperCase(Locale.ENGLISH);
                textView.setText("" + title);
                textView.setVisibility(View.VISIBLE);
            }
        }
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // The flag reads true when unset. When it is false, it is reset to true and the fragment
        // rebuilt, so a reload happens once per reset.
        boolean isNewsDownLoaded = UserPrefs.getInstance(NewsSideMenuActivity.this)
                .getBooleanDefaultTrue("news_download");
        if (!isNewsDownLoaded) {
            UserPrefs.getInstance(NewsSideMenuActivity.this).setBoolean("news_download",
                    true);
            setupFragment();

        }

        super.onRestart();
    }

}
