/*
 * Shows the signed-in user's bookmarks in a searchable grid and opens a chosen bookmark at its
 * page in the PDF reader. The full list comes from the local magazine database in loadBookmarks.
 * applyFilter narrows it by title into filteredBookmarks and hands one of the two lists to the
 * adapter. applyFilter and updateEmptyState then switch visibility between the grid, the prompt
 * layout and the no-result layout. The adapter calls back here when a bookmark is opened or
 * deleted. The context from onAttach and the database from onCreate must exist before onCreateView
 * runs, because it loads bookmarks at once.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.PaginationScrollListener;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.talvarex.evrorex.views.LoadingDialog;

import app.adapters.BookmarksAdapter;
import app.binding.BookmarksBinding;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarksFragment extends Fragment implements BookmarksAdapter.BookmarkActionListener, MarkerInterface {
    /**
     * Master list from the database; the adapter holds this list whenever no query is active.
     */
    public ArrayList<Bookmarks> bookmarks = new ArrayList<>();
    BookmarksAdapter adapter;
    Context context;
    MagazineDatabase dbHelper;
    LoadingDialog loadingDialog;
    UserDetails userDetails;
    private View interactiveLayout;
    private ActionCallbacks host;
    private RecyclerView recyclerView;
    private FrameLayout animateLayout;
    /**
     * Replaced by the database's issue list each time a bookmark is opened.
     */
    private ArrayList issueBookmarks = new ArrayList();
    private BookmarksBinding binding;
    /**
     * An empty string means no filter; the query-change listener turns null input into "" before
     * storing it.
     */
    private String searchQuery = "";
    /**
     * Holds only the bookmarks whose title matches searchQuery; it is rebuilt from the start on
     * each filter pass.
     */
    public ArrayList<Bookmarks> filteredBookmarks = new ArrayList<>();

    public BookmarksFragment() {
                }

    /**
     * Fades showView to full opacity and fades hideView out, then sets hideView to GONE once its
     * fade ends; the isAdded guard keeps getResources from running on a detached fragment.
     */
    private void crossFadeViews(View showView, View hideView) {
        if (!isAdded()) return;
        showView.animate().alpha(1f).setDuration(getResources()
                .getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        hideView.animate().alpha(0f).setDuration(getResources()
                .getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) { hideView.setVisibility(View.GONE); }
        });
    }

    private void setupSearchView() {
        // Clearing the query and refiltering puts the full list back; returning true tells
        // SearchView the close was handled here.
        binding.searchView.setOnCloseListener(() -> { searchQuery = ""; applyFilter(); return true; });
        SearchManager searchManager = (SearchManager) requireContext().getSystemService(Context.SEARCH_SERVICE);
        EditText searchEditText = binding.searchView.findViewById(R.id.search_src_text);
        searchEditText.setTypeface(Typeface.createFromAsset(requireContext().getAssets(), "Hind-Light.ttf"));
        // The text direction follows the default locale, so Arabic or Hebrew locales type right to
        // left.
        int direction = TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault());
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        searchEditText.setHint(context.getResources().getString(R.string.search_bookmarks));
        binding.searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                hideKeyboard();
                // Returning false leaves SearchView's default submit handling in place after the
                // keyboard is hidden.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke refilters the list at once, so results track the typed text
                // without a submit.
                if(s == null || s.isEmpty())
                    searchQuery = "";
                else
                    searchQuery = s;
                applyFilter();
                return false;
            }
        });
        binding.searchView.setSubmitButtonEnabled(false);
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));

        // Only an explicit MODE_NIGHT_YES gets the light text; any other default mode,
        // follow-system included, falls to black.
        int mode = AppCompatDelegate.getDefaultNightMode();
        if(mode == AppCompatDelegate.MODE_NIGHT_YES) {
            searchEditText.setTextColor(getResources().getColor(R.color.white87));
        } else {
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }

        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);

        searchEditText.setPadding(0, 0, 0, 0);

    }

    /**
     * Matches bookmarks by a case-insensitive substring of the title; for example, the query "vog"
     * keeps a bookmark titled "Vogue" and drops "Time". With a query and no match, only the
     * no-result layout shows. With no query, the prompt layout shows only when the master list
     * itself is empty.
     */
    final void applyFilter() {
        if (searchQuery != null && !searchQuery.isEmpty()) {
            filteredBookmarks.clear();
            if (!bookmarks.isEmpty()) {
                for (int i = 0; i < bookmarks.size(); i++) {
                    if (bookmarks.get(i).getTit().toLowerCase().contains(searchQuery.toLowerCase())) {
                        filteredBookmarks.add(bookmarks.get(i));
                    }
                }
            }
            adapter.setBookmarks(filteredBookmarks);
            if (searchQuery != null && !searchQuery.isEmpty() && filteredBookmarks.isEmpty()) {
                binding.layoutNoResultFound.setVisibility(View.VISIBLE);
                binding.recycler.setVisibility(View.GONE);
                binding.interactiveLayout.getRoot().setVisibility(View.GONE);
            } else {
                binding.interactiveLayout.getRoot().setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);
                binding.layoutNoResultFound.setVisibility(View.GONE);
            }
        } else {
            adapter.setBookmarks(bookmarks);
            if (bookmarks.isEmpty()) {
                binding.interactiveLayout.getRoot().setVisibility(View.VISIBLE);
                binding.recycler.setVisibility(View.GONE);
                binding.layoutNoResultFound.setVisibility(View.GONE);
            } else {
                binding.recycler.setVisibility(View.VISIBLE);
                binding.interactiveLayout.getRoot().setVisibility(View.GONE);
                binding.layoutNoResultFound.setVisibility(View.GONE);
            }
        }
    }

    private void hideKeyboard() {
        // Uses the root view's window token, so it needs binding to be set, which onCreateView
        // does.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
    }

    @Override
    public void onBookmarkOpened(Bookmarks bookmarks) {
        // The first parameter shadows the bookmarks field, so every bookmarks reference in this
        // method means the tapped bookmark.
        issueBookmarks.clear();
        issueBookmarks = dbHelper.getIssues(bookmarks.getMid(), "0", bookmarks.getIss_id());
        // Only bookmarks whose getFt value is "1", in any case, open the reader; any other value
        // makes the tap do nothing.
        if (bookmarks.getFt().equalsIgnoreCase("1")) {
            HashMap<String, String> params = new HashMap();
            params.put("OS", "Android");
            params.put("Landing Page", "Magazine Reader Page");
            params.put("Engagement", "MC - Bookmarks - Click");
            params.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context, params);

            UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
            userPrefs.setBoolean("collection_store_instance",false);

            // The page is the text before the first '-', trimmed; for example, "12 - 13" gives
            // "12". A value with no '-' is passed whole.
            String interactiveBookmark[] = bookmarks.getPi().split("-");
            interactiveBookmark[0] = interactiveBookmark[0].trim();
            Intent intent = new Intent(context, PDFActivity.class);
            intent.putExtra("magazineName",bookmarks.getTit());
            intent.putExtra("magazineId",bookmarks.getMid());
            intent.putExtra("editionId",bookmarks.getIss_id());
            intent.putExtra("page",interactiveBookmark[0]);
            intent.putExtra("user_selected", "bookmark");
            intent.setAction(Intent.ACTION_VIEW);
            // CLEAR_TOP brings back an existing PDFActivity from the task stack instead of
            // stacking a second one above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent,104);
        }
    }


    public void loadBookmarks() {
        // Both views are hidden first, so a signed-out user sees only the prompt layout.
        interactiveLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        userDetails = dbHelper.getUserDetails();
        // A null or empty user ID counts as signed out, and no bookmarks are read.
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
            bookmarks.clear();
            // Queries by the user's UUID and age rating; addAll refills the same list object the
            // adapter was built with.
            bookmarks.addAll(dbHelper.getBookmarks(userDetails.getUuID(), "1", "", userDetails.getAgeRating()));
            applyFilter();
            // This runs after applyFilter and wins where the two differ. With a query and no
            // match, it keeps the grid and prompt hidden while the no-result layout set by
            // applyFilter stays visible.
            updateEmptyState();
            crossFadeViews(recyclerView, animateLayout);
        } else {
            interactiveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads from the database, so a caller sees deletions or new bookmarks made elsewhere.
     */
    public void refreshBookmarks() {
        loadBookmarks();
    }

    /**
     * Shows the empty-state layout when there are no bookmarks. When a query matched nothing, it
     * hides both the list and the empty-state layout. Otherwise it shows the list.
     */
    public void updateEmptyState() {
        if (bookmarks.isEmpty()) {
            interactiveLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (searchQuery != null && !searchQuery.isEmpty() && filteredBookmarks.isEmpty()) {
                binding.recycler.setVisibility(View.GONE);
                binding.interactiveLayout.getRoot().setVisibility(View.GONE);
            } else {
                binding.interactiveLayout.getRoot().setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for use in onCreate and onCreateView, which read resources and build the database
        // with it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ActionCallbacks, or this cast throws
        // ClassCastException.
        this.host = (ActionCallbacks) getActivity();
        dbHelper = new MagazineDatabase(context);
        // The database is opened only when it is not already open.
        if (!dbHelper.getDatabase().isOpen()) dbHelper.openDatabase();
        loadingDialog = new LoadingDialog(context, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BookmarksBinding.inflate(inflater, container, false);
        View mView = binding.getRoot();

        recyclerView = mView.findViewById(R.id.recycler);
        animateLayout = mView.findViewById(R.id.favorite_list_animate_layout);
        interactiveLayout = mView.findViewById(R.id.interactive_layout);
        TextView interactiveText = interactiveLayout.findViewById(R.id.interactive_text);
        ImageView interactiveImage = interactiveLayout.findViewById(R.id.interactive_image);
        Button button = interactiveLayout.findViewById(R.id.interactive_button);
        interactiveText.setText(context.getResources().getString(R.string.interactive_bookmarks));
        button.setText(context.getResources().getString(R.string.interactive_bookmark_button));
        interactiveImage.setImageResource(R.drawable.interactive_bookmark);
        // userDetails is set by loadBookmarks at the end of onCreateView, so it exists before any
        // click. Signed-in users go to search, and everyone else goes to login with request code
        // 501.
        button.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap();
            params.put("OS", "Android");
            params.put("Landing Page", "Search Page");
            params.put("Engagement", "MC - Bookmarks - Interactive");
            params.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context, params);
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                Intent intent = new Intent(context, SearchNewActivity.class);
                startActivity(intent);
            } else {
                UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
                userPrefs.setBoolean("collection_store_instance",false);

                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent,501);
            }

        });

        GridLayoutManager gridLayoutManager;
        // The column count comes from a separate integer resource for portrait and for landscape,
        // so each orientation can differ.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark_land));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        // The adapter starts with the master list; applyFilter later swaps in the filtered list
        // whenever a query is active.
        adapter = new BookmarksAdapter(context, this, bookmarks, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        // Any scroll of the grid hides the keyboard; the paging hooks below load nothing and never
        // report an end or a load in progress.
        recyclerView.addOnScrollListener(new PaginationScrollListener(gridLayoutManager, dy -> {
            hideKeyboard();
            return null;
        }) {
            @Override protected void loadMore() {}
            @Override public boolean isLastPage() { return false; }
            @Override public boolean isLoading() { return false; }
        });

        // Scrolling in one direction calls the host's onRefresh and the other calls onRetry; both
        // are skipped when there is no host.
        recyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override public void onHide() { if (host != null) host.onRefresh(); }
            @Override public void onShow() { if (host != null) host.onRetry(); }
        });
        // Loading here, not in onResume, means the list refreshes only when the view is rebuilt or
        // refreshBookmarks is called.
        loadBookmarks();

        return binding.getRoot();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search view is set up here because binding exists only after onCreateView.
        setupSearchView();
    }

    @Override
    public void onBookmarkDeleted(Bookmarks bookmarks) {
        // Asks for confirmation first; only the positive button passes this fragment and the
        // bookmark to DeleteClickListener, and the negative button just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_pdfPreview));
        alertDialogBuilder.setMessage(R.string.are_you_want_to_delete_bookmark);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new DeleteClickListener(this, bookmarks));
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), (dialog, which) -> { })
                .show();
    }

}
