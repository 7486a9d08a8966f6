package com.talvarex.evrorex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.models.NewsLiveModel;

import app.adapters.NewsPagerAdapter;

/**
 * The news detail screen that news lists, notifications and shared links open: the articles of the
 * "newsModel" extra, one DetailedNewsFragment page each (NewsPagerAdapter), starting at the page
 * of the "tappedPosition" extra.
 */
public class DetailedNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.viewPager);
        setContentView(pager);
        NewsLiveModel news = (NewsLiveModel) getIntent().getSerializableExtra("newsModel");
        pager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), news, pager));
        pager.setCurrentItem(getIntent().getIntExtra("tappedPosition", 0), false);
    }
}
