/*
 * Shows the magazines of the checked-in reading zone in a scrolling grid, one server page at a
 * time. onCreateView builds the filter button, the grid and a hidden Top button, then requests
 * page 0. applyFilter clears the list and starts again from page 0 with the new category and
 * language. Each response appends its hits to items and the adapter, and sets the page counters. A
 * counter of filter changes makes the code drop any response that belongs to an earlier filter.
 * After a page arrives, a stored passcode that is not yet verified makes the fragment ask the host
 * for it.
 */
package evrivo;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;
import app.evrivo.MagazineAdapter;

import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.MagData;
import com.talvarex.evrorex.models.MagDataResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home of the Smart Reading Zone the user is checked in to: the zone's magazines, page by page
 * as the list scrolls, narrowed by the category and language chosen in the filter sheet. A zone
 * with a passcode that the user has not entered yet asks the host for it.
 */
public class EvriVoHomeFragment extends Fragment {

    /** Implemented by the host activity. */
    public interface EvriVoHomeListener {
        void onEvriVoPasscodeRequested();

        void onEvriVoSpinner(String passcode, String welcomeText);
    }

    LinearLayoutManager layoutManager;
    final List<MagData> items = new ArrayList<>();
    final List<MagData> pendingItems = new ArrayList<>();
    final ArrayList<AnalyticsModel> trackedItems = new ArrayList<>();
    /**
     * Opened in onCreateView before the first request, because loadPage reads the user details
     * taken from it.
     */
    MagazineDatabase activityListener;
    Button scrollTopButton;
    /**
     * Set to true when a request goes out, and cleared when the request for the current filter
     * answers or fails.
     */
    boolean loading;
    int currentPage;
    /**
     * nextPage and totalPages are copied from each response's page and nbPages fields.
     */
    int nextPage;
    int totalPages;

    private MagazineAdapter adapter;
    private EvriVoHomeListener listener;
    private UserDetails userDetails;
    private String categoryId = "";
    private String languageId = "";
    /**
     * Each loadPage call captures this value, and a callback whose value differs returns at once.
     * For example, if page 2 is requested at generation 0 and a filter is then applied (generation
     * 1), the page 2 reply is ignored and never mixes old results into the new list.
     */
    private int filterGeneration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, listener stays null, so the filter button
        // and the passcode request do nothing.
        if (context instanceof EvriVoHomeListener) {
            listener = (EvriVoHomeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        activityListener = new MagazineDatabase(context).openDatabase();
        userDetails = activityListener.getUserDetails();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Button filterButton = new Button(context);
        filterButton.setText("Filter");
        filterButton.setOnClickListener(v -> {
            if (listener != null) {
                UserPrefs prefs = UserPrefs.getInstance(context);
                // Sends the stored passcode and welcome text, or empty strings when none are
                // stored.
                listener.onEvriVoSpinner(prefs.getStringWithDefault("evrivo_passcode", ""),
                        prefs.getStringWithDefault("evrivo_welcome", ""));
            }
        });
        root.addView(filterButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout listFrame = new FrameLayout(context);
        RecyclerView recyclerView = new RecyclerView(context);
        layoutManager = new GridLayoutManager(context, AppUtils.getGridColumnCount(context));
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; each loaded page is appended through addMagazines.
        adapter = new MagazineAdapter(context, this, new ArrayList<>(), null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new InfiniteScrollListener(this));
        listFrame.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrollTopButton = new Button(context);
        scrollTopButton.setText("Top");
        scrollTopButton.setVisibility(View.GONE);
        scrollTopButton.setOnClickListener(v -> recyclerView.scrollToPosition(0));
        listFrame.addView(scrollTopButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        root.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        loadPage(0);
        return root;
    }

    /** Shows the zone's magazines again for the category and language chosen in the filter sheet. */
    public void applyFilter(String categoryId, String languageId) {
        // A null id becomes an empty string, and loadPage then leaves out the cat or lang query.
        this.categoryId = categoryId == null ? "" : categoryId;
        this.languageId = languageId == null ? "" : languageId;
        // The generation is raised before the list is cleared and page 0 is requested, so a reply
        // still in flight for the old filter cannot refill the emptied list.
        filterGeneration++;
        items.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        currentPage = 0;
        loadPage(0);
    }

    void loadPage(int page) {
        Context context = getContext();
        // A fragment with no context sends no request and leaves loading as it was.
        if (context == null) {
            return;
        }
        loading = true;
        UserPrefs prefs = UserPrefs.getInstance(context);
        HashMap<String, String> queries = new HashMap<>();
        queries.put("libID", prefs.getStringWithDefault("evrivo_libId", ""));
        queries.put("page", String.valueOf(page));
        // With no stored user details, the age rating is sent empty; the country comes from the
        // fragment arguments, or is empty when there are none.
        queries.put("age_rate", userDetails == null ? "" : userDetails.getAgeRating());
        queries.put("country", getArguments() == null ? "" : getArguments().getString("country", ""));
        if (!categoryId.isEmpty()) {
            queries.put("cat", categoryId);
        }
        if (!languageId.isEmpty()) {
            queries.put("lang", languageId);
        }
        final int generation = filterGeneration;
        ApiClient.getApiServices().getGeoFenceMagazines(queries).enqueue(new Callback<MagDataResponse>() {
            @Override
            public void onResponse(Call<MagDataResponse> call, Response<MagDataResponse> response) {
                // A stale reply returns without touching loading, because the newer request now
                // owns that flag.
                if (generation != filterGeneration) {
                    return;
                }
                loading = false;
                MagDataResponse body = response.body();
                // loading is already cleared here, so an empty body or a detached fragment ends
                // the request without adding anything.
                if (body == null || !isAdded()) {
                    return;
                }
                nextPage = body.getPage();
                totalPages = body.getNbPages();
                List<MagData> hits = body.getHits();
                // Null hits add nothing, but the page counters above are still updated.
                if (hits != null) {
                    items.addAll(hits);
                    adapter.addMagazines(hits, null);
                }
                // This check runs after every successful page. While a passcode is stored and
                // evrivo_verified is false, the host is asked again on each page.
                if (!prefs.getStringWithDefault("evrivo_passcode", "").isEmpty()
                        && !prefs.getBoolean("evrivo_verified", false) && listener != null) {
                    listener.onEvriVoPasscodeRequested();
                }
            }

            @Override
            public void onFailure(Call<MagDataResponse> call, Throwable t) {
                if (generation != filterGeneration) {
                    return;
                }
                // A failure only clears loading; the list stays as it was and nothing retries.
                loading = false;
            }
        });
    }
}
