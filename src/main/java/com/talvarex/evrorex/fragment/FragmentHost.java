package com.talvarex.evrorex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.UserPrefs;

import app.adapters.UnlimitedMagazineAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;

/**
 * The Unlimited tab of HomeActivity: searches the gold magazines by name, within the category and
 * language of the UnlimitedFilter passed as "FILTER", through MagazineSearchTask, and lists them.
 * Its views are built in code: a search field, the result list, a spinner and a message line.
 */
public class FragmentHost extends Fragment {
    String storeId = "";
    String ageRating = "";
    UserPrefs prefs;
    /**
     * Paging state of the last search, as the server reports it.
     */
    int currentPage;
    int pageCursor;
    int totalPages;
    TextView emptyView;
    ProgressBar loadingView;
    RecyclerView resultsView;
    UnlimitedMagazineAdapter adapter;
    EditText queryInput;
    /**
     * Results seen on screen and not yet written to the tracking table.
     */
    final ArrayList<AnalyticsModel> magazines = new ArrayList<>();
    /**
     * The tracking database that the scroll listener writes the seen results to.
     */
    MagazineDatabase context;
    private UnlimitedFilter filter = new UnlimitedFilter();
    private boolean unlimitedSelected = true;
    private MagazineSearchTask searchTask;
    private FragmentCallbackAdapter backStackListener;

    /**
     * Searches again when the tab comes back to the top of the back stack, so results follow
     * changes made on the screens opened from it.
     */
    public static void handleBackStackChanged(FragmentHost host) {
        if (host.isResumed() && host.unlimitedSelected) {
            host.search();
        }
    }

    public void setUnlimitedSelected(boolean selected) {
        unlimitedSelected = selected;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getParcelable("FILTER") != null) {
            filter = getArguments().getParcelable("FILTER");
        }
        prefs = UserPrefs.getInstance(requireContext());
        context = new MagazineDatabase(requireContext());
        context.openDatabase();
        UserDetails user = context.getUserDetails();
        if (user != null) {
            storeId = user.getStoreID();
            ageRating = user.getAgeRating();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        queryInput = new EditText(requireContext());
        queryInput.setHint(R.string.search_hint);
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.setOnEditorActionListener((view, actionId, event) -> {
            search();
            return true;
        });
        root.addView(queryInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(requireContext());
        resultsView = new RecyclerView(requireContext());
        resultsView.setLayoutManager(new LinearLayoutManager(requireContext()));
        content.addView(resultsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(requireContext());
        loadingView.setVisibility(View.GONE);
        content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        emptyView = new TextView(requireContext());
        emptyView.setVisibility(View.GONE);
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backStackListener = new FragmentCallbackAdapter(this);
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        search();
    }

    /**
     * Starts a search for the typed name within the filter; a search still running is cancelled.
     */
    void search() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        String query = queryInput != null ? queryInput.getText().toString().trim() : "";
        searchTask = new MagazineSearchTask(this, "UnlimitedSearch", filter.getCategory(), filter.getMagazine(), filter.getLanguage(), query);
        searchTask.execute();
    }

    void showMessage(String message) {
        if (emptyView == null) return;
        resultsView.setVisibility(View.GONE);
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    void onSearchFinished() {
        searchTask = null;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (backStackListener != null) {
            getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        super.onDestroyView();
    }
}
