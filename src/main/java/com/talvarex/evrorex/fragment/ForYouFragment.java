package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.StoriesBasedTypeTask;
import com.talvarex.evrorex.task.StoriesLanguagesTask;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import app.adapters.ForYouAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;

/**
 * The "For You" page of the Stories tab (ArticleFragment): the stories picked for the user's store,
 * age rating and followed magazines, one page after another as the list is scrolled to its end.
 * Unless the user closed it, a row of story languages comes first; the stories of the languages
 * picked there or in the settings ("stories_lang") follow it.
 */
public class ForYouFragment extends Fragment implements ForYouAdapter.ViewTypeCallback, ForYouAdapter.StoriesActionListener,
        StoriesLanguagesTask.LanguagesCallback, StoriesBasedTypeTask.StoriesListener {

    private final ArrayList items = new ArrayList();
    private ForYouAdapter adapter;
    private MagazineDatabase database;
    private UserDetails userDetails;
    /** The page asked for next; null once the server has no further page. */
    private String nextPage = "0";
    private boolean loading;
    /** Bumped when the list is loaded again, so a page asked for before then is dropped. */
    private int generation;

    public static ForYouFragment newInstance() {
        return new ForYouFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        database = new MagazineDatabase(context);
        database.openDatabase();
        userDetails = database.getUserDetails();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        list.setLayoutManager(layoutManager);
        adapter = new ForYouAdapter(this, items, userDetails.getStoreID(), userDetails.getUserID(), this);
        adapter.setListener(this);
        list.setAdapter(adapter);
        if (!"0".equals(UserPrefs.getInstance(requireContext()).getStringWithDefault("show_stories_lang", "1"))) {
            new StoriesLanguagesTask(requireContext(), this, false);
        }
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
        return list;
    }

    /** True when the user has the magazine among the favourites. */
    public boolean isMagazineSubscribed(String magazineId) {
        return database.hasFavorite(magazineId);
    }

    /** True when the category is among the user's favourite categories. */
    public boolean isCategorySubscribed(String categoryId) {
        for (Category category : database.getFavoriteCategories("1")) {
            if (category.getCategory_id() != null && category.getCategory_id().equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onImageStateChanged(boolean isImageExist, int viewType) {
        adapter.setActionVisibility(isImageExist, viewType);
    }

    @Override
    public void onLanguagesLoaded(ArrayList languages) {
        if (!isAdded() || languages == null || languages.isEmpty()) {
            return;
        }
        adapter.setLanguages(languages);
        items.add(0, languages);
        adapter.setLanguagesPosition(0);
        adapter.notifyItemInserted(0);
        loadLanguageStories(UserPrefs.getInstance(requireContext()).getStringWithDefault("stories_lang", ""));
    }

    /** The stories in the languages (comma-separated codes), put under the languages row. */
    private void loadLanguageStories(String languages) {
        if (!languages.isEmpty()) {
            new StoriesBasedTypeTask("getStoriesBasedTypeTask").startLoad(userDetails, languages, 9, "0", this);
        }
    }

    @Override
    public void onArticlesLoaded(GetDetailedArticles result, int storiesType) {
        if (isAdded() && result != null && result.getmArticlesList() != null && !result.getmArticlesList().isEmpty()) {
            adapter.prependItems(new ArrayList(result.getmArticlesList()));
            adapter.shiftSpecialPositions(result.getmArticlesList().size());
        }
    }

    @Override
    public void onLanguageSelected(String id, String name) {
        loadLanguageStories(id);
    }

    /** A language was taken off: the list is loaded again under the languages row. */
    @Override
    public void onLanguagesChanged() {
        items.subList(!items.isEmpty() && items.get(0) instanceof ArrayList ? 1 : 0, items.size()).clear();
        items.add("Progress");
        adapter.notifyDataSetChanged();
        nextPage = "0";
        generation++;
        loading = false;
        loadNextPage();
        loadLanguageStories(UserPrefs.getInstance(requireContext()).getStringWithDefault("stories_lang", ""));
    }

    // a story's favourite, follow and arrow do what they did before the page had a listener
    @Override
    public void onFavoriteClicked(Articles articles) {
    }

    @Override
    public void onFollowClicked(Articles articles) {
    }

    @Override
    public void onArrowClicked(Articles articles) {
    }

    private void loadNextPage() {
        if (loading || nextPage == null) {
            return;
        }
        loading = true;
        String page = nextPage;
        int gen = generation;
        Context context = requireContext().getApplicationContext();
        String orderIds = UserPrefs.getInstance(context).getStringPref("mag_orderid");
        new CoroutineAsyncTask<Void, Void, GetDetailedArticles>("getArticlesForYou") {
            @Override
            public GetDetailedArticles doInBackground(Void... params) {
                try {
                    return ApiServiceFactory.devCachedService(context).getArticlesForYou(userDetails.getStoreID(), "en",
                            orderIds, page, userDetails.getAgeRating(), "0", "8.70.0").execute().body();
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    return null;
                }
            }

            @Override
            public void onPostExecute(GetDetailedArticles result) {
                if (gen != generation) {
                    return;
                }
                loading = false;
                if (!isAdded()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                if (result.getmArticlesList() == null || result.getmArticlesList().isEmpty()) {
                    nextPage = null;
                    adapter.removeProgressItem();
                    return;
                }
                adapter.appendItems(new ArrayList(result.getmArticlesList()));
                nextPage = result.getNext() == null || result.getNext().isEmpty() || result.getNext().equals(page)
                        ? null : result.getNext();
                if (nextPage == null) {
                    adapter.removeProgressItem();
                }
            }
        }.execute();
    }
}
