package com.talvarex.evrorex;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.talvarex.evrorex.fragment.ArticleWebPageFragment;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ArticleParentViewPager;

import java.util.ArrayList;

/**
 * Pages of ArticleActivity: one ArticleWebPageFragment (a view) per entry of the article list,
 * built when the pager reaches it. The full article each page loads is kept by position, so the
 * activity can speak and log it after the page itself is gone.
 */
public class ArticleWebPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArticleParentViewPager pager;
    private final String priceText;
    private final boolean fullRead;
    public ArrayList<Articles> articles = new ArrayList<>();
    private final SparseArray<ArticleWebPageFragment> fragments = new SparseArray<>();
    private final SparseArray<GetArticle> fullArticles = new SparseArray<>();
    private int accessMode = 0;
    private String sourceLabel = "";
    private UserDetails userDetails;
    private int currentPosition = 0;

    /**
     * The pages are views, so the fragment manager is not needed to hold them. childPosition has
     * no use here: the activity moves the pager to its start page itself.
     */
    public ArticleWebPagerAdapter(Context context, FragmentManager manager, ArticleParentViewPager pager,
                                  int childPosition, String priceText, boolean fullRead) {
        this.context = context;
        this.pager = pager;
        this.priceText = priceText;
        this.fullRead = fullRead;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /**
     * Builds the page for the article at position. Its "next article" text is the title of the
     * following article, empty on the last page. The access mode is applied after initView, which
     * reads the subscription state of its own.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String nextTitle = position + 1 < articles.size() ? articles.get(position + 1).getTitle() : "";
        ArticleWebPageFragment fragment = new ArticleWebPageFragment(context, articles.get(position), position,
                pager, articles.size(), nextTitle, priceText, fullRead, sourceLabel);
        fragment.setLastItem(position == articles.size() - 1);
        container.addView(fragment);
        fragments.put(position, fragment);
        fragment.initView();
        fragment.setAccessMode(accessMode);
        if (userDetails != null) {
            fragment.setUserDetails(userDetails);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (fragments.get(position) == object) {
            fragments.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** Every page is built again on notifyDataSetChanged, so a new access mode or user shows at once. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /** The page at position, or null while the pager holds no view for it. */
    public ArticleWebPageFragment getFragment(int position) {
        return fragments.get(position);
    }

    /** The full article loaded for position, or null before it has loaded. */
    public GetArticle getArticle(int position) {
        GetArticle article = fullArticles.get(position);
        if (article == null && fragments.get(position) != null) {
            article = fragments.get(position).getFullArticle();
        }
        return article;
    }

    /** Keeps the full article of the page at position. */
    public void addArticle(GetArticle article, int position) {
        fullArticles.put(position, article);
    }

    public void setArticles(ArrayList<Articles> articles) {
        this.articles = articles;
        fullArticles.clear();
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public void setSourceLabel(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /** Opens the font size dialog of the current page; the size chosen there is stored in UserPrefs. */
    public void setFontSize(int fontSize) {
        ArticleWebPageFragment fragment = fragments.get(currentPosition);
        if (fragment != null) {
            fragment.showFontDialogDelayed(fontSize);
        }
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /** Draws the page at position again, with the font size now stored, once its article has loaded. */
    public void reloadFragment(int position) {
        ArticleWebPageFragment fragment = fragments.get(position);
        if (fragment != null && fragment.getFullArticle() != null) {
            fragment.reloadArticle();
        }
    }

    /**
     * Called when the reader turns speech off (ArticleActivity.resumeSpeechAt): the page at position
     * pauses the speech service.
     */
    public void speakArticle(int position) {
        ArticleWebPageFragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.pauseSpeech();
        }
    }

    /**
     * Has the page at position speak text, through its own access check (free article, gold or
     * free-to-listen language).
     */
    public void speakText(String text, String articleId, int position, String language, String voice,
                          String languageAvailable) {
        ArticleWebPageFragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.requestAudioPlayback(text, articleId, language, voice, languageAvailable);
        }
    }

    /**
     * Counts one flip to the article now shown; ArticleActivity.onPause reports the count with the
     * reading log.
     */
    public void logPageView(String articleId, int previousPosition, int position, int fontSize) {
        UserPrefs prefs = UserPrefs.getInstance(context);
        prefs.putInt("flip_count_" + articleId, prefs.getFlipCount(articleId) + 1);
    }

    /** Keeps the page the reader stopped on as the current page. */
    public void saveState(int position) {
        this.currentPosition = position;
    }
}
