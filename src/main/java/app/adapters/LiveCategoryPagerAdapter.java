/*
 * Builds one LiveCategoryFragment per category page in a ViewPager and passes the category, locale
 * settings and any cached live data through the fragment's arguments. Callers fill the cache with
 * putLiveModel, and getItem reads it only when a page's fragment is created. Data put afterwards
 * therefore reaches only fragments created later. clearLiveModels empties both caches together.
 */
package app.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.fragment.LiveCategoryFragment;
import com.talvarex.evrorex.models.LiveCategory;
import com.talvarex.evrorex.models.NewsLiveModel;

import java.io.Serializable;
import java.util.List;

public class LiveCategoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private List categories;
    private ViewPager viewPager;
    private String language;
    private String countryCode;
    /**
     * Both maps are keyed by category id and written together by putLiveModel.
     */
    private androidx.collection.ArrayMap liveModels = new androidx.collection.ArrayMap();
    private androidx.collection.ArrayMap articleCounts = new androidx.collection.ArrayMap();

    public LiveCategoryPagerAdapter(@NonNull FragmentManager fm, List categories, ViewPager viewPager, String language, String countryCode) {
        super(fm);
        this.categories = categories;
        this.viewPager = viewPager;
        this.language = language;
        this.countryCode = countryCode;
    }

    @Override
    public int getCount() {
        // A null category list yields an empty pager.
        return categories != null ? categories.size() : 0;
    }

    // Saved pager state is intentionally not restored.
    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        LiveCategoryFragment liveCategoryFragment = new LiveCategoryFragment();
        liveCategoryFragment.setViewPager(viewPager);
        String catId = ((LiveCategory)categories.get(position)).getCategory_id();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        // Records which page was current when this fragment was created, alongside the fragment's
        // own position.
        bundle.putInt("visiblePosition",viewPager.getCurrentItem());
        bundle.putString("categoryName",((LiveCategory)categories.get(position)).getName());
        bundle.putString("categoryId",catId);
        bundle.putString("userLanguage",language);
        bundle.putString("countryCode",countryCode);
        // Null when no model has been cached for this category.
        bundle.putSerializable("newLiveModel", (Serializable) liveModels.get(catId));
        // Categories with no cached count get 0.
        if (articleCounts.containsKey(catId)) {
            bundle.putInt("count", (Integer) articleCounts.get(((LiveCategory)categories.get(position)).getCategory_id()));
        } else {
            bundle.putInt("count", 0);
        }
        liveCategoryFragment.setArguments(bundle);
        return liveCategoryFragment;
    }

    public void clearLiveModels() {
        if (liveModels != null && liveModels.size() > 0) {
            liveModels.clear();
        }

        if (articleCounts != null && articleCounts.size() > 0) {
            articleCounts.clear();
        }
    }

    public void putLiveModel(String categoryId, NewsLiveModel newLiveModel, int count) {
        liveModels.put(categoryId, newLiveModel);
        articleCounts.put(categoryId, count);
    }
}
