/*
 * Shows one library's detail fragment, with the library id and name taken from the launching
 * intent. It marks a notification read when a non-empty uniqId extra is present. openMagazine
 * starts the issue screen and carries the library id along. When the activity is recreated from
 * saved state, it restarts itself with the same intent instead of rebuilding. Going back from the
 * root of the task opens the splash screen.
 */
package com.talvarex.evrorex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.database.MagazineDatabase;

import com.talvarex.evrorex.fragment.LibraryDetailFragment;
import com.google.android.material.tabs.TabLayout;

public class LibraryMagazineActivity extends AppCompatActivity {
    private final int pageSize = 50;
    private String libraryId;
    private String libraryName;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private MagazineDatabase dbHelper;

    private int currentPage = 0;

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.library_toolbar));
        viewPager = (ViewPager) findViewById(R.id.library_activity_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.library_activity_tab);
        progressBar = (ProgressBar) findViewById(R.id.library_activity_progress);
        TextView toolbarTitle = (TextView) findViewById(R.id.title);
        ImageView toolbarBack = (ImageView) findViewById(R.id.back);
        toolbarTitle.setText(libraryName);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The pager, tabs and progress bar stay hidden, so all visible content comes from the
        // fragment.
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        dbHelper = new MagazineDatabase(LibraryMagazineActivity.this);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.openDatabase();
        }
        // Marks the notification read only when the extra is present and non-empty.
        if (this.getIntent().hasExtra("uniqId")) {
            String uniqId = this.getIntent().getStringExtra("uniqId");
            if (uniqId != null && !uniqId.isEmpty())
                dbHelper.markNotificationRead(uniqId);
        }
        showLibraryFragment();
    }

    private void showLibraryFragment() {
        // Skips the transaction once the activity is finishing.
        if (!isFinishing()) {
            Fragment frag = LibraryDetailFragment.newInstance(libraryId, libraryName);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            if (frag.isAdded()) {
                ft.replace(R.id.library_content_layout, frag, "");
            } else {
                ft.add(R.id.library_content_layout, frag, "");
            }
            // Adds a back stack entry named "null".
            ft.addToBackStack("null");
            ft.commit();
        }
    }

    /** Opens the magazine's issue screen, within this library. */
    public void openMagazine(String magazineId) {
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magazineId);
        intent.putExtra("libraryId", libraryId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-zero request that returns data pops the library fragment off the back stack.
        if (requestCode != 0 && data != null) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // At the task root the splash screen is launched so the app does not simply close; finish
        // comes before super, so the activity ends whatever is on the fragment back stack.
        if (isTaskRoot()) {
            Intent intent = new Intent(LibraryMagazineActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the activity finishes and relaunches with its original intent rather than
        // restoring from the saved state.
        if (savedInstanceState != null) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_library_magazine);
            libraryId = getIntent().getStringExtra("libraryId");
            libraryName = getIntent().getStringExtra("libraryName");
            // A screen_type resource of "1" locks the screen to portrait.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Must run after the extras are read, because it sets the title from libraryName and
            // creates the fragment from both values.
            initViews();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home item uses the same back handling.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
