/*
 * Shows a NewsSourceFragment under a toolbar whose title comes from the "feedname" extra, with the
 * home arrow acting as back.
 */
package com.talvarex.evrorex;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.fragment.NewsSourceFragment;

public class NewsSourceActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_source_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_source);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        TextView textView = (TextView) findViewById(R.id.headerText);
        if (getIntent().hasExtra("feedname"))
            textView.setText(getIntent().getStringExtra("feedname"));


        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.viewpager_source, new NewsSourceFragment());
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
