/*
 * Pages through the articles of a NewsLiveModel, creating one DetailedNewsFragment per article.
 * Each fragment gets its article plus any details already cached for the article's URL. The cache
 * is filled from outside through putDetails, so a page rebuilt later starts with those details in
 * its arguments.
 */
package app.adapters;

import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.fragment.DetailedNewsFragment;
import com.talvarex.evrorex.models.NewsDetails;
import com.talvarex.evrorex.models.NewsLiveModel;

import java.io.Serializable;
import java.util.List;

public class NewsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private NewsLiveModel news;
    private ArrayMap detailsByUrl = new ArrayMap();
    private ViewPager pager;
    public NewsPagerAdapter(FragmentManager fm, NewsLiveModel news, ViewPager pager) {
        super(fm);
        this.news = news;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        // Zero pages when the model, its article list or the list's entries are missing.
        return (news != null) && (news.getArticles() != null) && (news.getArticles().size() > 0) ?
                news.getArticles().size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        DetailedNewsFragment fragment = new DetailedNewsFragment();
        fragment.attachPagerAdapter(pager);
        NewsLiveModel.Article article = news.getArticles().get(position);
        Bundle args = new Bundle();
        args.putSerializable("article", article);

        // Details are attached only when putDetails stored an entry under exactly this article's
        // URL.
        if (detailsByUrl.containsKey(article.getUrl())) {
            Serializable details = (Serializable) detailsByUrl.get(article.getUrl());
            args.putSerializable("newsDetails", details);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void addArticles(List articles) {
        news.setAddArticles(articles);
        notifyDataSetChanged();
    }

    public ArrayMap getDetailsMap() {
        return detailsByUrl;
    }

    public void putDetails(String key, NewsDetails details) {
        detailsByUrl.put(key, details);
    }
}
