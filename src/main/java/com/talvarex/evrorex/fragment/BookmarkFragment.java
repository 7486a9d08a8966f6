/*
 * Shows the signed-in user's bookmarks as a grid of page thumbnails read from the local database,
 * and lets each one be opened in the PDF reader or deleted. The fragment argument "position" picks
 * which bookmark type is queried. loadBookmarks reads the user in the background, then either
 * shows a login prompt or, after a short delay, fills the shared bookmarks list and calls
 * setupGrid. The adapter reads that outer list directly, so each reload just reassigns the field
 * and notifies. Deletion calls the remote API, updates local tables and preferences, then reloads
 * the list. onAttach must run before onCreate, since onCreate uses the stored context.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.models.DeleteBookmark;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.HomeCallback;
import com.talvarex.evrorex.views.ScrollStateListener;
import com.talvarex.evrorex.views.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds both the list state and the views that the async callbacks touch; all of these callbacks
 * run on the main thread except the delete task's doInBackground, which also reads bookmarks and
 * the database.
 */
public class BookmarkFragment extends Fragment {
    private Context context;
    private MagazineDatabase database;
    private UserDetails userDetails;
    private LoadingDialog progressDialog;
    /**
     * Read by the adapter on every call, so loaders may replace this reference with a fresh list
     * from the database and the grid follows after notifyDataSetChanged.
     */
    public ArrayList<Bookmarks> bookmarks = new ArrayList<>();
    private ArrayList<Issues> issues = new ArrayList<>();
    /**
     * Scratch list used to pass exactly one bookmark to insertBookmarks during a delete; it is
     * cleared before each use.
     */
    private ArrayList<Bookmarks> removedBookmarks = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Separate loader for the cover images of type "2" rows whose ft is not "1".
     */
    private ImageLoader coverImageLoader;
    /**
     * position is the fragment argument that selects the bookmark type; inside the adapter it is
     * shadowed by the row position parameter.
     */
    private int position, orientation;
    private BookmarkFragment.BookmarkAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout favouriteLayout, loginLayout, emptyLayout;
    private TextView loginDescView, emptyText;
    private Button loginButton;
    /**
     * bookmarkType is "1" or "2" and is set in loadBookmarks before any query or bind; screenType
     * comes from a string resource and picks the thumbnail size.
     */
    private String bookmarkType, screenType;
    /**
     * Shared by both images of every row and created once in onCreate.
     */
    private LinearLayout.LayoutParams imageLayoutParams;
    private DisplayMetrics metrics;
    private FrameLayout animateLayout;
    /**
     * The host activity, cast in onCreate; it receives hide and show requests as the grid scrolls.
     */
    private HomeCallback scrollCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement HomeCallback.
        scrollCallback = (HomeCallback) getActivity();
        // context is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        coverImageLoader = new ImageLoader(getContext());
        database = new MagazineDatabase(context);
        // Opens the database if it is not already open, so the queries below and in the async
        // tasks have a live handle.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
        progressDialog = new LoadingDialog(context, false);
        // getArguments must hold an int under "position"; with no arguments bundle at all this
        // call throws NullPointerException.
        position = getArguments().getInt("position");
        // Thumbnail sizes must exist before any view holder is created, since each holder applies
        // imageLayoutParams in its constructor.
        setLayoutParamsForScreen(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied and the
        // fragment container decides its size.
        final View view = inflater.inflate(R.layout.bookmarks_layout, null);
        favouriteLayout = (LinearLayout) view.findViewById(R.id.mLinearFavourite);
        loginLayout = (LinearLayout) view.findViewById(R.id.mLinearFavLogin);
        emptyLayout = (LinearLayout) view.findViewById(R.id.mNothingFoundFavFrag);
        recyclerView = (RecyclerView) view.findViewById(R.id.mGridFavourite);
        animateLayout = (FrameLayout) view.findViewById(R.id.favorite_list_animate_layout);
        emptyText = (TextView) view.findViewById(R.id.mTxtNothingFoundFavFrag);
        loginDescView = (TextView) view.findViewById(R.id.mTxtLoginMagazineDesc);
        loginButton = (Button) view.findViewById(R.id.mBtnLogFavFrag);
        // Runs on every view creation, so coming back to this fragment reloads from the database;
        // the login button is wired before the async result can show the login layout.
        loadBookmarks();
        setupLoginButton();
        return view;
    }

    public void loadBookmarks() {
        // Argument 1 maps to type "1"; every other value, including the default 0 for a missing
        // key, maps to type "2".
        if (position == 1) {
            bookmarkType = "1";
        } else {
            bookmarkType = "2";
        }
        // Fills userDetails on the main thread; the background task reads it again and overwrites
        // the field.
        userDetails = database.getUserDetails();
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LoadUserDetails();
                return null;
            }

            protected Void LoadUserDetails() {
                userDetails = database.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onUserLoaded(aVoid);
            }

            protected void onUserLoaded(Void v) {
                super.onPostExecute(v);
                // The fragment may have been detached while the task ran; without this check the
                // view and resource calls below would fail.
                if (isAdded()) {
                    // A user ID that is null or empty counts as signed out.
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        // Dims the grid and shows the loading overlay until crossFadeOut below
                        // reverses it.
                        crossFadeIn(recyclerView, animateLayout);
                        loginLayout.setVisibility(View.GONE);
                        orientation = context.getResources().getConfiguration().orientation;
                        metrics = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        Handler handler = new Handler();
                        // Delays the query by 500 ms on the main thread's looper, so the fade-in
                        // starts before the list is replaced.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bookmarkType.equals("1")) {
                                    bookmarks.clear();
                                    // Queries by the user's UUID, the chosen type and the user's
                                    // age rating; the returned list replaces the field the adapter
                                    // reads.
                                    bookmarks = database.getBookmarks(userDetails.getUuID(), bookmarkType, "", userDetails.getAgeRating());
                                    // Any result shows the grid layout; an empty result shows the
                                    // no-bookmarks message instead.
                                    if (bookmarks.size() > 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                        favouriteLayout.setVisibility(View.VISIBLE);
                                        setupGrid();
                                    } else {
                                        favouriteLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        if (getActivity() != null) {
                                            emptyText.setText(getActivity().getResources().getString(R.string.no_bookmarks_found));
                                        }
                                    }
                                } else {
                                    bookmarks.clear();
                                    bookmarks = database.getBookmarks(userDetails.getUuID(), bookmarkType, "", userDetails.getAgeRating());
                                    if (bookmarks.size() > 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                        favouriteLayout.setVisibility(View.VISIBLE);
                                        setupGrid();
                                    } else {
                                        favouriteLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        if (getActivity() != null) {
                                            emptyText.setText(getActivity().getResources().getString(R.string.no_bookmarks_found));
                                        }
                                    }

                                }
                                // Runs in both cases, restoring the grid's opacity and hiding the
                                // overlay.
                                crossFadeOut(recyclerView, animateLayout);
                            }
                        }, 500);


                    } else {
                        // Signed out: the grid is still set up with whatever list is held, but
                        // only the login prompt is left visible.
                        setupGrid();
                        favouriteLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        loginDescView.setText(getActivity().getResources().getString(R.string.please_login_to_view_your_bookmarks));
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupLoginButton() {
        // Clears the "collection_store_instance" flag before starting the login screen with
        // request code 501.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPrefs preferenceStore = UserPrefs.getInstance(getActivity());
                preferenceStore.putBoolean("collection_store_instance", false);
                Intent loginIntent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(loginIntent, 501);

            }
        });
    }

    /**
     * Rebuilds the layout manager on each call so the span count follows the current orientation,
     * taken from grid_count_bookmark in portrait and grid_count_bookmark_land otherwise.
     */
    private void setupGrid() {
        if (isAdded()) {
            final int orientation = getActivity().getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark));
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_bookmark_land));
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(gridLayoutManager);
            }
            // The adapter is created once; later calls only notify it, since it reads the outer
            // bookmarks field directly.
            if (adapter == null) {
                adapter = new BookmarkAdapter(context);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Replaces any earlier scroll listener with one that forwards hide and show events to
            // the host; the null checks cover a host that was never set.
            recyclerView.setOnScrollListener(new ScrollStateListener() {
                @Override
                public void onHide() {
                    if (scrollCallback != null) {
                        scrollCallback.hideNavigation();
                    }
                }

                @Override
                public void onShow() {
                    if (scrollCallback != null) {
                        scrollCallback.showNavigation();
                    }
                }
            });
        }
    }

    /**
     * Binds each bookmark to a row of two images, a page label, a title, a date and a delete
     * button; leftPage and rightPage are scratch fields overwritten by every bind.
     */
    private class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private int leftPage, rightPage;

        private BookmarkAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemCount() {
            // Reads the outer field each time, so a reassigned list is picked up without
            // recreating the adapter.
            return bookmarks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = inflater.inflate(R.layout.bookmarkrow, parent, false);
            BookmarkViewHolder vh = new BookmarkViewHolder(rowView);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
            // The page indicator pi may hold one page or a range such as "7-8"; only the part
            // before the first hyphen is used for page numbers.
            final String[] bookmarkPageString = bookmarks.get(position).getPi().split(
                    "-");
            try {
                if (bookmarkType.equals("1")) {
                    bookmarkPageString[0] = bookmarkPageString[0].trim();
                    leftPage = Integer.parseInt(bookmarkPageString[0]);
                    // Turns the bookmarked page into a two-page spread. An even page 8 gives left
                    // 7 and right 8, shown as "8-9"; an odd page 7 gives left 5 and right 6, shown
                    // as "6-7". A value that is not a number throws and is caught below, skipping
                    // the images and page label for that row.
                    if ((leftPage % 2) == 0) {
                        leftPage = Integer.parseInt(bookmarkPageString[0]) - 1;
                        rightPage = Integer.parseInt(bookmarkPageString[0]);
                    } else {
                        leftPage = Integer.parseInt(bookmarkPageString[0]) - 2;
                        rightPage = Integer.parseInt(bookmarkPageString[0]) - 1;
                    }

                    // Page files sit under storagePath in mid/mid/iss_id/ and are named by page
                    // number followed by "_1"; both images of the spread are built the same way.
                    String singlePageImage1 = "file://" + EvrorexApp.storagePath + "/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getIss_id() + "/" + Integer.toString(leftPage) + "_" + 1;
                    String singlePageImage2 = "file://" + EvrorexApp.storagePath + "/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getIss_id() + "/" + Integer.toString(rightPage) + "_" + 1;
                    imageLoader.loadImage(singlePageImage1, viewHolder.coverImage);
                    imageLoader.loadImage(singlePageImage2, viewHolder.pageImage);
                    // The label adds 1 to both computed page numbers, so it always names the
                    // bookmarked page or its neighbour.
                    viewHolder.pageNumberText.setText((leftPage + 1) + "-" + (rightPage + 1));
                } else {
                    // Type "2" rows with ft "1" use the same spread logic, but under a "/Books/"
                    // folder. All other type "2" rows show the raw page indicator and the issue
                    // cover, named "<iss_id>_<iss_id>" in ".EvrorexImages".
                    if (bookmarkType.equals("2") && bookmarks.get(position).getFt().equalsIgnoreCase("1")) {
                        bookmarkPageString[0] = bookmarkPageString[0].trim();
                        leftPage = Integer.parseInt(bookmarkPageString[0]);
                        if ((leftPage % 2) == 0) {
                            leftPage = Integer.parseInt(bookmarkPageString[0]) - 1;
                            rightPage = Integer.parseInt(bookmarkPageString[0]);
                        } else {
                            leftPage = Integer.parseInt(bookmarkPageString[0]) - 2;
                            rightPage = Integer.parseInt(bookmarkPageString[0]) - 1;
                        }

                        String singlePageImage1 = "file://" + EvrorexApp.storagePath + "/Books/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getIss_id() + "/" + Integer.toString(leftPage) + "_" + 1;
                        String singlePageImage2 = "file://" + EvrorexApp.storagePath + "/Books/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getMid() + "/" + bookmarks.get(position).getIss_id() + "/" + Integer.toString(rightPage) + "_" + 1;
                        imageLoader.loadImage(singlePageImage1, viewHolder.coverImage);
                        imageLoader.loadImage(singlePageImage2, viewHolder.pageImage);
                        viewHolder.pageNumberText.setText((leftPage + 1) + "-" + (rightPage + 1));
                    } else {
                        viewHolder.pageNumberText.setText(bookmarks.get(position).getPi());
                        String coverImage = "file://" + EvrorexApp.storagePath + "/.EvrorexImages/" + bookmarks.get(position).getIss_id() + "_" + bookmarks.get(position).getIss_id();
                        coverImageLoader.loadImage("", viewHolder.coverImage);
                        coverImageLoader.loadImage(coverImage, viewHolder.pageImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.deleteButton.setTag(position);
            viewHolder.magazineNameView.setText(bookmarks.get(position).getTit());
            String[] createdDate = null;
            try {
                // bd is split on dots, and only the whole part before the first dot is used as the
                // timestamp.
                if (bookmarks.get(position).getBd() != null) {
                    createdDate = bookmarks.get(position).getBd().split("\\.");
                }
                if (createdDate != null) {
                    SimpleDateFormat newDate;
                    newDate = new SimpleDateFormat("MMM dd, yyyy");

                    String dateValue;
                    // Values longer than 10 digits are already in milliseconds, shorter ones in seconds
                    if (createdDate[0].length() > 10) {
                        dateValue = newDate.format(Long.valueOf(createdDate[0]));
                    } else {
                        // For example "1500000000" has 10 digits, so it is treated as seconds and
                        // multiplied to 1500000000000 ms before formatting as "MMM dd, yyyy" in
                        // the default locale.
                        dateValue = newDate.format(Long.valueOf((Long.valueOf(createdDate[0])) * 1000));
                    }
                    viewHolder.issueNameView.setText(dateValue);
                }
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                ErrorReporter.logException(exception);
                viewHolder.issueNameView.setText(bookmarks.get(position).getBd());
            }
            // Opens a confirmation dialog with a transparent background; its close and no buttons
            // only dismiss it.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Activity activity = getActivity();
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.bookmark_delete);
                    final LinearLayout closeButton = (LinearLayout) dialog
                            .findViewById(R.id.delete_closebtn);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final TextView deleteButtonView = (TextView) dialog.findViewById(R.id.delete_yes);
                    deleteButtonView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            @SuppressWarnings("serial")
                            HashMap<String, Object> map = new HashMap<String, Object>() {{
                                put("OS", "Android");
                                put("Action", "MC - Bookmarks - Delete");
                                put("Page", "My Collections Page");
                            }};
                            // Records the delete action as an engagement event before the request
                            // is sent.
                            AppUtils.trackEngagement(activity, map);
                            new AsyncTask<Void, Void, DeleteBookmark>() {
                                @Override
                                protected DeleteBookmark doInBackground(Void... params) {
                                    // Runs on a worker thread and builds the delete request from
                                    // the bookmark at the position this row was bound with.
                                    Bookmarks selectedBookmark = new Bookmarks();
                                    selectedBookmark = bookmarks.get(position);
                                    MagazineApiClient billingProvider = new MagazineApiClient(activity);
                                    UserId userId = new UserId();
                                    userId.setUid(userDetails.getUuID());
                                    userId.setMid(selectedBookmark.getMid());
                                    userId.setIss_id(selectedBookmark.getIss_id());
                                    userId.setOs("android");
                                    userId.setPi(selectedBookmark.getPi());
                                    userId.setId(selectedBookmark.getId());
                                    // The device's ANDROID_ID is sent as udid, together with the
                                    // bookmark's ids and page indicator.
                                    userId.setUdid(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                                    DeleteBookmark deleteBookmark = billingProvider.deleteBookmark(userId);
                                    // offlineMode holds the result of isNetworkAvailable as
                                    // returned; the branch below runs when the server reports
                                    // exactly "Success" or when that call returns false.
                                    boolean offlineMode = AppUtils.isNetworkAvailable(activity);
                                    if ((deleteBookmark != null
                                            && deleteBookmark.getStatus().equals("Success"))
                                            || !offlineMode) {
                                        // Without a connection, remember the deletion so it can be synced later
                                        if (!offlineMode && !bookmarks.get(position).getId().equals("0_offline_" + selectedBookmark.getIss_id() + "_" + selectedBookmark.getPi())) {
                                            // Adds "<id>___<pi>" to the string set stored under
                                            // "Bookmark-<iss_id>", skipping ids of the form
                                            // "0_offline_<iss_id>_<pi>"; a failure here is printed
                                            // and the local delete still goes ahead.
                                            try {
                                                UserPrefs preferenceStore = UserPrefs.getInstance(activity);
                                                Set<String> syncedBookmarks = preferenceStore.getStringSet("Bookmark-" + selectedBookmark.getIss_id(), new HashSet<String>());
                                                syncedBookmarks.add(bookmarks.get(position).getId() + "___" + selectedBookmark.getPi());
                                                preferenceStore.putStringSet("Bookmark-" + selectedBookmark.getIss_id(), syncedBookmarks);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        String bookmarkID = bookmarks.get(position).getId();

                                        // removedBookmarks is cleared first so insertBookmarks
                                        // receives only this bookmark.
                                        removedBookmarks.clear();
                                        selectedBookmark = new Bookmarks();
                                        selectedBookmark = bookmarks.get(position);
                                        removedBookmarks.add(selectedBookmark);
                                        // Removes the bookmark's row, re-inserts it with the value
                                        // "2" passed to insertBookmarks, and deletes its sub-rows;
                                        // all three use the id read before the list changes.
                                        database.deleteBookmark(bookmarkID);
                                        database.insertBookmarks(removedBookmarks, "2");
                                        database.deleteBookmarkSub(bookmarkID);

                                        // List and adapter changes must happen on the main thread,
                                        // so the removal is posted there.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bookmarks.remove(position);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    return deleteBookmark;
                                }

                                // Runs on the main thread before the request: it closes the
                                // confirmation dialog and shows the progress dialog unless it is
                                // already up.
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    dialog.dismiss();
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                }

                                @Override
                                protected void onPostExecute(DeleteBookmark deleteBookmark) {
                                    onDeleteComplete(deleteBookmark);
                                }

                                protected void onDeleteComplete(DeleteBookmark deleteBookmark) {
                                    // The same network test as in the background step, taken again
                                    // after the request has finished.
                                    boolean offlineMode = AppUtils.isNetworkAvailable(activity);

                                    // On success with the fragment still attached, or whenever no
                                    // network is reported, the list is reloaded from the database.
                                    if ((getActivity() != null && deleteBookmark != null && deleteBookmark.getStatus().equals("Success")) || !offlineMode) {
                                        // Reopens the database if it was closed while the request
                                        // ran.
                                        if (!database.getDatabase().isOpen()) {
                                            database.openDatabase();
                                        }
                                        // The user is read afresh here instead of reusing
                                        // userDetails.
                                        UserDetails currentUser = database.getUserDetails();

                                        bookmarks.clear();
                                        bookmarks = database.getBookmarks(currentUser.getUuID(), bookmarkType, "", currentUser.getAgeRating());

                                        // When the last bookmark is gone, the empty message
                                        // replaces both the grid and the login prompt.
                                        if (bookmarks.size() == 0) {
                                            favouriteLayout.setVisibility(View.GONE);
                                            loginLayout.setVisibility(View.GONE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            emptyText.setText(activity.getResources().getString(R.string.no_bookmarks_found));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The progress dialog is dismissed in every outcome, including
                                    // a failed request.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    });
                    final TextView cancelButton = (TextView) dialog.findViewById(R.id.delete_no);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();


                }
            });
            // Both images of a row open the same bookmark.
            viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookmark(position);
                }
            });
            viewHolder.pageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookmark(position);
                }
            });

        }

        /**
         * Only type "1" bookmarks with ft "1" start the reader; other cases open nothing.
         */
        protected void openBookmark(int position) {
            if (bookmarkType.equals("1")) {
                issues.clear();
                issues = database.getIssues(bookmarks.get(position).getMid(),
                        "0", bookmarks.get(position).getIss_id());

                if (bookmarks.get(position).getFt().equalsIgnoreCase("1")) {
                    @SuppressWarnings("serial")
                    HashMap<String, Object> map = new HashMap<String, Object>() {{
                        put("OS", "Android");
                        put("Type", "Magazine Reader Page");
                        put("Action", "MC - Bookmarks - Click");
                        put("Page", "My Collections Page");
                    }};
                    AppUtils.trackEngagement(context, map);
                    UserPrefs preferenceStore = UserPrefs.getInstance(getActivity());
                    preferenceStore.putBoolean("collection_store_instance", false);
                    // The reader receives the trimmed first page of pi as a string; for "7-8" that
                    // is "7".
                    String[] bookmarkPageString = bookmarks.get(position).getPi()
                            .split("-");
                    bookmarkPageString[0] = bookmarkPageString[0].trim();
                    final Intent intent = new Intent(context,
                            PDFActivity.class);
                    intent.putExtra("magazineName", bookmarks.get(position)
                            .getTit());
                    intent.putExtra("magazineId", bookmarks.get(position)
                            .getMid());
                    // Concatenation with "" makes editionId a String extra whatever type getIss_id
                    // returns.
                    intent.putExtra("editionId", ""
                            + bookmarks.get(position).getIss_id());
                    intent.putExtra("page", bookmarkPageString[0]);
                    intent.putExtra("user_selected", "bookmark");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Starts the reader for a result with request code 104.
                    startActivityForResult(intent, 104);

                } else {
                    bookmarks.get(position).getFt().equalsIgnoreCase("2");
                }
            }

        }

        /**
         * Ids equal positions, so they shift whenever a row is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks up the row's views once; both images take the shared imageLayoutParams, so every
         * row's thumbnails have the same size.
         */
        private class BookmarkViewHolder extends RecyclerView.ViewHolder {
            private TextView issueNameView, magazineNameView, pageNumberText, deleteButton;
            private ImageView coverImage, pageImage;

            public BookmarkViewHolder(View view) {
                super(view);
                issueNameView = (TextView) view.findViewById(R.id.bookmark_issuename);
                magazineNameView = (TextView) view.findViewById(R.id.bookmark_magazinename);
                coverImage = (ImageView) view.findViewById(R.id.bookmark_image);
                pageImage = (ImageView) view.findViewById(R.id.bookmark_image1);
                pageNumberText = (TextView) view.findViewById(R.id.pageno);
                deleteButton = (TextView) view.findViewById(R.id.bookmark_delete);
                coverImage.setLayoutParams(imageLayoutParams);
                pageImage.setLayoutParams(imageLayoutParams);
            }
        }
    }

    /**
     * screen_type "1" gives 80 by 120 thumbnails and any other value 100 by 140, each scaled by
     * AppUtils.scaleToDensity and then truncated to int.
     */
    private void setLayoutParamsForScreen(Context context) {
        if (screenType.equals("1")) {
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(80f, context), (int) AppUtils.scaleToDensity(120f, context));
        } else {
            imageLayoutParams = new LinearLayout.LayoutParams((int) AppUtils.scaleToDensity(100f, context), (int) AppUtils.scaleToDensity(140f, context));
        }
    }

    /**
     * Fades the grid to 30% opacity and the overlay to full over the platform's short animation
     * time. The overlay becomes visible only when its animation ends. Passing null clears any
     * listener left on the grid's animator.
     */
    private void crossFadeIn(View currentLayout, final View targetLayout) {
        currentLayout.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        targetLayout.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        targetLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverses crossFadeIn over the platform's long animation time and ends with the overlay GONE;
     * it is skipped when detached, since getResources needs an attached fragment.
     */
    private void crossFadeOut(View currentLayout, final View targetLayout) {
        if (isAdded()) {
            currentLayout.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            targetLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            targetLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Public hook that re-runs setupGrid, so the span count and adapter refresh without a new
     * database query.
     */
    public void refreshGrid() {
        setupGrid();
    }
}
