package com.talvarex.evrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.StoriesBasedTypeTask;

import app.adapters.ArticlesAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;

/**
 * The second page of the Stories tab (ArticleFragment): the stories StoriesBasedTypeTask loads for the
 * "storiesType" argument (16, the news feed, when the store has news; else the latest stories, type 7),
 * shown in an ArticlesAdapter of that display type, one page after another as the list is scrolled to its end.
 */
public class LatestFragment extends Fragment implements StoriesBasedTypeTask.StoriesListener, ArticlesAdapter.ImageLoadListener {

    private final ArrayList<Articles> articles = new ArrayList<>();
    private ArticlesAdapter adapter;
    private UserDetails userDetails;
    private int storiesType;
    /** The page asked for next (the news feed's next-page token for type 16); null once there is none. */
    private String nextPage = "0";
    private boolean loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MagazineDatabase database = new MagazineDatabase(requireContext()).openDatabase();
        userDetails = database.getUserDetails();
        database.close();
        storiesType = requireArguments().getInt("storiesType", 7);
        RecyclerView list = new RecyclerView(requireContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        list.setLayoutManager(layoutManager);
        adapter = new ArticlesAdapter(requireActivity(), this, articles, storiesType, "StoryP - Latest", this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
        return list;
    }

    private void loadNextPage() {
        if (loading || nextPage == null) {
            return;
        }
        loading = true;
        new StoriesBasedTypeTask("getStoriesBasedTypeTask").startLoad(userDetails, requireArguments().getString("catid"), storiesType, nextPage, this);
    }

    @Override
    public void onArticlesLoaded(GetDetailedArticles result, int storiesType) {
        loading = false;
        if (!isAdded() || result == null || result.getmArticlesList() == null || result.getmArticlesList().isEmpty()) {
            nextPage = null;
            return;
        }
        articles.addAll(result.getmArticlesList());
        adapter.notifyDataSetChanged();
        nextPage = storiesType == 16 ? result.getNextPageUrl()
                : "1".equals(result.getNext()) ? String.valueOf(Integer.parseInt(nextPage) + 1) : null;
    }

    // the rows show their image or leave it out themselves; the page keeps its layout either way
    @Override
    public void setImageLoaded(boolean loaded) {
    }
}
