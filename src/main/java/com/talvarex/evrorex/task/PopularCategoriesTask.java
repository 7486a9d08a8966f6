/*
 * Reads the stored categories, keeps the popular ones, sorts them, and turns them into either a
 * home section or a plain list. No constructor starts the task, so the caller must call execute
 * after construction. Each constructor sets exactly one of the three listeners, and onPostExecute
 * uses the first one that is set. The home listener gets a one-element section list, while the
 * detail and search listeners get the first ten sorted categories.
 */
package com.talvarex.evrorex.task;

import android.content.Context;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.fragment.HomeFragmentNew;
import com.talvarex.evrorex.fragment.MagazineDetailFragment;
import com.talvarex.evrorex.fragment.MagazineIssueFragment;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.HomeSection;
import com.talvarex.evrorex.search.SearchNewActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the popular categories section from the categories stored in the local database.
 */
public class PopularCategoriesTask extends CoroutineAsyncTask<String, Void, ArrayList> {

    // callback for home screen categories
    public interface HomeCategoryCallback {
        void onHomeCategories(ArrayList<HomeSection> sections);
    }

    // callback for detail screens that need popular categories
    public interface SectionCallback {
        void onSectionCategories(ArrayList categories);
    }

    // callback for search screen that needs popular categories
    public interface SearchCategoryCallback {
        void onSearchCategories(ArrayList categories);
    }

    Context context;
    private HomeCategoryCallback homeListener;
    private SectionCallback sectionListener;
    private SearchCategoryCallback searchListener;
    ArrayList categories;
    /**
     * Filled by buildCategories on the background thread, then read again in onPostExecute for the
     * detail and search listeners.
     */
    ArrayList popularCategories = new ArrayList();
    MagazineDatabase dbManager;

    public PopularCategoriesTask(HomeFragmentNew fragment, MagazineDatabase db, Context ctx) {
        super("GetPopularCategories");
        context = ctx;
        homeListener = fragment;
        categories = new ArrayList();
        dbManager = db;
    }

    public ArrayList buildCategories(String... params) {
        ArrayList sections = new ArrayList();
        // Categories are loaded with the argument "1"; the execute arguments are not used.
        categories = dbManager.getCategories("1");
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                Category original = (Category) categories.get(i);
                // Any is_fav other than "0" counts as popular, and its value is parsed as an int,
                // so a non-numeric value throws NumberFormatException.
                if (!original.getIs_fav().equals("0")) {
                    // New Category objects are stored instead of the loaded ones, with is_fav
                    // carried over as isPopular.
                    Category copy = new Category();
                    copy.setCategory_id(original.getCategory_id());
                    copy.setImage(original.getImage());
                    copy.setIsPopular(Integer.parseInt(original.getIs_fav()));
                    copy.setItem_type(original.getItem_type());
                    copy.setName(original.getName());
                    copy.setSelected(original.isSelected());
                    copy.setCat_icon(original.getCat_icon());
                    popularCategories.add(copy);
                }
            }
        }
        if (popularCategories.size() > 0) {
            Collections.sort(popularCategories, Category.categoryComparator);
        }
        HomeSection section;
        if (popularCategories.size() > 0) {
            // At most ten categories go into the section: e.g. 14 popular categories give a type
            // 10 section with the first 10 after sorting, while 0 give an empty type 8 section.
            int maxCount = Math.min(popularCategories.size(), 10);
            section = new HomeSection(
                    context.getString(R.string.home_popular_category),
                    "",
                    10,
                    new ArrayList(popularCategories.subList(0, maxCount)),
                    true
            );
        } else {
            section = new HomeSection(
                    context.getString(R.string.home_popular_category),
                    "",
                    8,
                    new ArrayList(),
                    true
            );
        }
        // The result always holds exactly one section.
        sections.add(section);
        return sections;
    }

    // runs on background thread
    @Override
    public ArrayList doInBackground(String... params) {
        return buildCategories(params);
    }

    // receives result on main thread
    @Override
    public void onPostExecute(ArrayList categories) {
        // Here categories is the section list from buildCategories, not the field of the same
        // name.
        super.onPostExecute(categories);
        if (homeListener != null) {
            homeListener.onHomeCategories(categories);
        } else if (sectionListener != null && popularCategories.size() >= 10) {
            sectionListener.onSectionCategories(new ArrayList(popularCategories.subList(0, 10)));
        } else if (searchListener != null && popularCategories.size() >= 10) {
            searchListener.onSearchCategories(new ArrayList(popularCategories.subList(0, 10)));
        }
    }

    // constructor for magazine detail
    public PopularCategoriesTask(MagazineDetailFragment fragment, MagazineDatabase db, Context ctx) {
        super("GetPopularCategories");
        context = ctx;
        sectionListener = fragment;
        categories = new ArrayList();
        dbManager = db;
    }

    // constructor for magazine issue
    public PopularCategoriesTask(MagazineIssueFragment fragment, MagazineDatabase db, Context ctx) {
        super("GetPopularCategories");
        context = ctx;
        sectionListener = fragment;
        categories = new ArrayList();
        dbManager = db;
    }

    // constructor for search activity
    public PopularCategoriesTask(SearchNewActivity activity, MagazineDatabase db) {
        super("GetPopularCategories");
        context = activity;
        searchListener = activity;
        categories = new ArrayList();
        dbManager = db;
    }
}
