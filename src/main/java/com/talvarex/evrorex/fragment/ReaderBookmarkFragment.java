/*
 * Shows the signed-in user's bookmarks for the current issue in a grid inside the reader, opens a
 * bookmarked page in PDFActivity and confirms deletes. onAttach stores the context, onCreate opens
 * the database and builds the loading dialog, and onCreateView builds the views and calls
 * loadBookmarks, which fills the bookmarks list after a delay. The same list object goes to the
 * adapter and, through DeleteClickListener, to DeleteBookmarkTask, so it is refilled in place
 * rather than replaced. updateEmptyState switches between the grid and a prompt layout whenever
 * the list changes.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.talvarex.evrorex.views.LoadingDialog;

import app.adapters.BookmarksAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReaderBookmarkFragment extends Fragment implements BookmarksAdapter.BookmarkActionListener {
    /**
     * The package-private fields are read by DeleteClickListener when a delete is confirmed.
     */
    Context context;
    LoadingDialog progressDialog;
    /**
     * Shared by reference with the adapter and the delete task, so only its contents may change.
     */
    public ArrayList bookmarks = new ArrayList();
    /**
     * Replaced by the database result each time a bookmark is opened.
     */
    private ArrayList bookmarkList = new ArrayList();
    private RecyclerView recyclerView;
    UserDetails userDetails;
    BookmarksAdapter adapter;
    private LinearLayout searchLayout;
    MagazineDatabase database;
    private View interactiveLayout;
    private FrameLayout animateLayout;

    /**
     * Fades the grid to full opacity and the progress view out over the long animation time, then
     * hides the progress view when its fade ends. It does nothing when the fragment is no longer
     * added, because getResources needs an attached fragment.
     */
    private void fadeToContent(final View contentView, final View progress) {
        if (isAdded()) {
            contentView.animate().alpha(1f)
                    .setDuration(this.getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            progress.animate().alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Dims the grid to 30% opacity and fades the progress view in over the short animation time.
     * The progress view is set visible only when that fade ends.
     */
    private void fadeToLoading(View contentView, final View progress) {
        contentView.animate().alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        progress.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progress.setVisibility(View.VISIBLE);

                    }
                });
    }

    private void setupViews() {


    }


    /**
     * Only bookmarks whose ft is 1, in any case, open the reader. Other bookmarks only refresh
     * bookmarkList.
     */
    @Override
    public void onBookmarkOpened(Bookmarks bookmarks) {
        bookmarkList.clear();
        bookmarkList = database.getIssues(bookmarks.getMid(), "0", bookmarks.getIss_id());
        if (bookmarks.getFt().equalsIgnoreCase("1")) {
            Map<String, String> trackParams = new HashMap<>();
            trackParams.put("OS", "Android");
            trackParams.put("Landing Page", "Magazine Reader Page");
            trackParams.put("Engagement", "MRP - Bookmarks - Click");
            trackParams.put("Page", "Magazine Reader Page");
            AppUtils.trackEngagement(context, trackParams);
            UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
            // The page field may hold a range, and only its first part is used. For example, "12 -
            // 13" splits into "12 " and " 13", and trimming gives "12".
            String[] pageIndex = bookmarks.getPi().split("-");
            pageIndex[0] = pageIndex[0].trim();

            Intent intent = new Intent(context, PDFActivity.class);
            intent.putExtra("magazineName", bookmarks.getTit());
            intent.putExtra("magazineId", bookmarks.getMid());
            intent.putExtra("editionId", bookmarks.getIss_id() + "");
            intent.putExtra("page", pageIndex[0]);
            intent.putExtra("user_selected", "bookmark");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The result returns under request code 104. With CLEAR_TOP, an existing PDFActivity
            // in the task gets the intent after the activities above it are closed.
            startActivityForResult(intent,104);
        }
    }

    /**
     * Hides both the grid and the prompt, then loads only when the stored user has a non-empty
     * user ID. The query itself uses the UUID, the b_issue_id preference (empty when unset) and
     * the age rating.
     */
    public void loadBookmarks() {
        recyclerView.setVisibility(View.GONE);
        interactiveLayout.setVisibility(View.GONE);
        userDetails = database.getUserDetails();
        String issueId = UserPrefs.getInstance(getActivity()).getStringWithDefault("b_issue_id", "");
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            fadeToLoading(recyclerView, animateLayout);
            // The refill runs 500 ms later on the calling thread's looper, which is the main
            // thread when reached from onCreateView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared and refilled in place so the adapter and any pending delete listener
                    // keep the same list.
                    bookmarks.clear();
                    bookmarks.addAll(database.getBookmarks(userDetails.getUuID(), "1", issueId, userDetails.getAgeRating()));
                    adapter.setBookmarks(bookmarks);
                    updateEmptyState();
                    fadeToContent(recyclerView, animateLayout);
                }
            }, 500);

        } else {
            // Without a user ID the prompt is shown and no query runs.
            interactiveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also run by DeleteBookmarkTask through DeleteClickListener after a delete, so emptying the
     * list brings the prompt back.
     */
    public void updateEmptyState() {
        if (bookmarks.size() == 0) {
            interactiveLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            interactiveLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for onCreate and onCreateView, which both run after attach.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened here if its handle is closed, before onCreateView queries it.
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        progressDialog = new LoadingDialog(context, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bookmarks_layout, null);
        recyclerView = view.findViewById(R.id.recycler);
        animateLayout = view.findViewById(R.id.favorite_list_animate_layout);
        searchLayout = view.findViewById(R.id.searchlayout);
        // The search bar is not used in the reader.
        searchLayout.setVisibility(View.GONE);
        interactiveLayout = view.findViewById(R.id.interactive_layout);
        TextView interactiveText = view.findViewById(R.id.interactive_text);
        ImageView interactiveImage = view.findViewById(R.id.interactive_image);
        Button interactiveButton = view.findViewById(R.id.interactive_button);
        interactiveText.setText(context.getResources().getString(R.string.interactive_bookmarks_1));
        interactiveButton.setText(context.getResources().getString(R.string.interactive_bookmark_button));
        interactiveImage.setImageResource(R.drawable.interactive_bookmark);
        // The prompt button logs an engagement and then finishes the host activity.
        interactiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> trackParams = new HashMap<>();
                trackParams.put("OS", "Android");
                trackParams.put("Engagement", "MRP - Bookmarks - Interactive");
                trackParams.put("Page", "Magazine Reader Page");
                AppUtils.trackEngagement(context, trackParams);
                getActivity().finish();
            }
        });


        Configuration mConfig = context.getResources()
                .getConfiguration();
        // The column count comes from resources for each orientation and is read once, when the
        // view is created.
        if (Configuration.ORIENTATION_PORTRAIT == mConfig.orientation) {
            // fragment is in portrait mode
            GridLayoutManager layoutmanager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutmanager);
        } else {
            GridLayoutManager layoutmanager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark_land));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutmanager);
        }
        // The fragment is the listener for open and delete actions, and the adapter holds the same
        // bookmarks list.
        adapter = new BookmarksAdapter(context, this, bookmarks, this);
        recyclerView.setAdapter(adapter);
        // Both hide and show callbacks are left empty, so scrolling changes nothing here.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });
        setupViews();
        // Each view creation reloads the list from the database.
        loadBookmarks();
        return view;
    }

    @Override
    public void onBookmarkDeleted(Bookmarks bookmarks) {
        // Asks for confirmation. Yes hands the bookmark to DeleteClickListener, and No only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_pdfPreview));
        builder.setMessage(R.string.are_you_want_to_delete_bookmark);
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DeleteClickListener(this,bookmarks))
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
