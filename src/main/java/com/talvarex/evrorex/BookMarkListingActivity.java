package com.talvarex.evrorex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvarex.evrorex.fragment.ReaderBookmarkFragment;

/**
 * Lists the bookmarks of the issue open in the reader (the fragment reads its id from the
 * "b_issue_id" preference that the reader's settings sheet stores before starting this screen).
 */
public class BookMarkListingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ReaderBookmarkFragment())
                    .commit();
        }
    }
}
