/*
 * Shows the signed-in user's saved clips in a two-column staggered grid, with a search box that
 * filters them and a per-item popup menu to make a clip public or delete it. onCreate prepares the
 * context, loading dialog and local database; onCreateView wires the views, loads userDetails
 * through refreshClips, then starts GetClipsTask, whose background fetchClips fills fetchedClips
 * from the API. That list returns through onIssuesUpdated, which copies it into clips, the list
 * the adapter and the click handlers read by position. Make-public and delete each run a
 * background request and, on success, drop the clip from the database, the list and the adapter.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Clippings;
import com.talvarex.evrorex.models.DeleteClippings;
import com.talvarex.evrorex.models.GetClippings;
import com.talvarex.evrorex.models.JsonResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.models.UserId;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.trendingclips.UserClipsReaderActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.talvarex.evrorex.views.LoadingDialog;

import app.adapters.ClippingsAdapter;
import app.database.MagazineDatabase;
import app.evrorex.client.MagazineApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the adapter's item and menu listener, the search box's query listener and the receiver
 * of fetched clips from GetClipsTask.
 */
public class LibraryFragment extends Fragment implements ClippingsAdapter.ClippingsListener, SearchView.OnQueryTextListener, IssueListCallback, MarkerInterface {
    private RecyclerView clipsRecycler;
    private ClippingsAdapter clipsAdapter;
    /**
     * Kept as one list for the fragment's whole life and filled in place; it is handed to the
     * adapter, and menu positions and reader positions index into it.
     */
    private final ArrayList clips = new ArrayList<>();
    private ActionCallbacks homeCallback;
    private MagazineDatabase database;
    private UserDetails userDetails;
    /**
     * Written by fetchClips on the background thread and read in GetClipsTask.onPostExecute once
     * the fetch has finished.
     */
    private ArrayList fetchedClips = new ArrayList<>();
    private LinearLayout nothingFoundLayout, containerLayout;
    private View interactiveLayout;
    /**
     * Number of columns in the staggered grid.
     */
    int spanCount = 2;
    private Context context;
    private LoadingDialog loadingDialog;
    private PopupWindow menuPopup;
    private SearchView searchView;
    private FrameLayout animateLayout;

    /**
     * Runs from a delayed post, so isAdded guards against the fragment having detached by then,
     * when getResources would fail.
     */
    private void crossFadeLong(final View viewToFadeIn, final View viewToFadeOut) {
        if (isAdded()) {
            int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
            viewToFadeIn.animate()
                    .alpha(1f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(null);
            // The faded-out view is set GONE after fading so it no longer takes up space.
            viewToFadeOut.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    viewToFadeOut.setVisibility(View.GONE);
                }
            });
        }
    }

    private void dismissPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onHasItemsChanged(boolean hasItems) {
        // Adapter callback that shows the nothing-found layout when the list, as filtered, has no
        // items.
        nothingFoundLayout.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    private void dismissLoading() {
        // Checked first so a result arriving with the dialog already closed does not dismiss it
        // twice.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Dims the first view to 0.3 and brings the second fully in, the reverse of crossFadeLong,
     * which refreshClips runs 500 ms later.
     */
    private void crossFadeShort(final View viewToFadeIn, final View viewToFadeOut) {
        try {
            if (context != null) {
                int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                viewToFadeIn.animate()
                        .alpha(0.3f)
                        .setDuration(mShortAnimationDuration)
                        .setListener(null);
                viewToFadeOut.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        viewToFadeOut.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Without a context the system duration cannot be read, so a fixed 200 ms is used.
                viewToFadeIn.animate()
                        .alpha(0.3f)
                        .setDuration(200)
                        .setListener(null);
                viewToFadeOut.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        viewToFadeOut.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on GetClipsTask's background thread and makes a blocking API call with the user id, the
     * device's ANDROID_ID and the stored token.
     */
    private void fetchClips(String uuid) {
        String udid;
        try {
            ArrayList<GetClippings.Msg> getClippings = new ArrayList<>();
            UserId params = new UserId();
            params.setUid(uuid);
            params.setOs("android");
            udid = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            params.setUdid(udid);
            MagazineApiClient apiClient = new MagazineApiClient(requireContext());
            getClippings = apiClient.getClippings(params, UserPrefs.getInstance(requireContext()).getUserTokenFrom(requireContext()));
            // Reset before filling, so a null or empty response leaves fetchedClips empty and
            // GetClipsTask then skips the update; an exception thrown before this line leaves the
            // previous list in place.
            fetchedClips = new ArrayList<>();
            if (getClippings != null && getClippings.size() > 0) {
                // Records that the user has clips once the server returns any.
                UserPrefs.getInstance(requireContext()).setBoolean("showcase_shown_forclips", true);
                for (int i = 0; i < getClippings.size(); i++) {
                    Clippings cl = new Clippings();
                    cl.setMid(getClippings.get(i).getMid());
                    cl.setStatus(getClippings.get(i).getStatus());
                    cl.setNotes(getClippings.get(i).getNotes());
                    cl.setPage(getClippings.get(i).getPage());
                    cl.setIid(getClippings.get(i).getIid());
                    cl.setAd(getClippings.get(i).getAd());
                    cl.setCid(getClippings.get(i).getCid());
                    cl.setUid(getClippings.get(i).getUid());
                    // Only entries with a non-empty cid are kept; three returned entries with one
                    // blank cid give two clips.
                    if (getClippings.get(i).getCid() != null && !getClippings.get(i).getCid().equalsIgnoreCase("")) {
                        fetchedClips.add(cl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Must run before onMenuClicked, which reads menuPopup; the popup is created once and reused.
     */
    private void createPopupMenu() {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup_menu, null);
        // Size is given in dp and converted to pixels; on a density of 2.0, 190 dp by 50 dp
        // becomes 380 by 100 px.
        int wdth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        if (menuPopup == null) {
            menuPopup = new PopupWindow(
                    popupView,
                    wdth,
                    height);
        }
        menuPopup.setElevation(5);
    }

    /**
     * Set up the search view that filters the clips list.
     */
    private void setupSearchView() {
        // Needs searchView already found in onCreateView and an attached activity.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(), "Hind-Light.ttf");
        searchEditText.setTypeface(myCustomFont);
        // Text direction follows the default locale so right-to-left languages type from the
        // right.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);
        searchEditText.setHint(getString(R.string.search_clipping));
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        // Text colour follows the app-wide night mode setting.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            searchEditText.setTextColor(getResources().getColor(R.color.white87));
        } else {
            searchEditText.setTextColor(getResources().getColor(R.color.black));
        }
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);
    }

    private void showLoading() {
        // Checked first so two requests started together show one dialog.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering is skipped until the adapter exists and clips has items.
        if (clipsAdapter != null && !clips.isEmpty()) {
            clipsAdapter.getFilter().filter(s);
        }
        return false;
    }

    @Override
    public void onMakePublic(Clippings clipping) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Theme_pdfPreview));
        alertDialogBuilder.setMessage(R.string.alert_make_public);
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The task is raw-typed, so doInBackground and onPostExecute cast and
                        // forward to the typed helpers below; onPreExecute shows the loading
                        // dialog before the request starts.
                        CoroutineAsyncTask clipMakePublic = new CoroutineAsyncTask("onClipMakePublic") {

                            public JsonResponse makePublicInBackground(Void... objects) {
                                userDetails = database.getUserDetails();
                                ApiServices sampleApiServices = ApiServiceFactory.clipService();
                                try {
                                    // execute() is the blocking Retrofit call, which is why it
                                    // runs inside the background step; any failure is logged and
                                    // yields null.
                                    retrofit2.Response<JsonResponse> jsonResponse = sampleApiServices.clipmakeItPublic(UserPrefs.getInstance(context).getUserTokenFrom(context), clipping.getCid()).execute();
                                    return jsonResponse.body();
                                } catch (Exception e) {
                                    ErrorReporter.logException(e);
                                }
                                return null;
                            }

                            @Override
                            public Object doInBackground(Object[] objects) {
                                return makePublicInBackground((Void[]) objects);
                            }

                            // A null response means the request failed and is reported as a
                            // connection problem; any other non-"Success" status is reported as a
                            // failure. The loading dialog is dismissed in every case.
                            public void handlePublicResult(JsonResponse jsonResponse) {
                                super.onPostExecute(jsonResponse);
                                if (jsonResponse != null) {
                                    if (jsonResponse.getStatus().equals("Success")) {
                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        hashMap.put("OS", "Android");
                                        hashMap.put("Engagement", "MC - Private to Public");
                                        hashMap.put("Page", "My Collections Page");
                                        hashMap.put("Landing Page", "Clips");
                                        AppUtils.trackEngagement(context, hashMap);
                                        // A clip made public leaves the user's list: it is removed
                                        // from the local database, the fragment list and the
                                        // adapter, then the empty state is recomputed.
                                        database.deleteClipping(clipping.getCid());
                                        clips.remove(clipping);
                                        clipsAdapter.removeClipping(clipping);
                                        clipsAdapter.notifyDataSetChanged();
                                        updateEmptyState();
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.failure_upper), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                                }
                                dismissLoading();
                            }

                            @Override
                            public void onPostExecute(Object o) {
                                handlePublicResult((JsonResponse) o);
                            }

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                showLoading();
                            }
                        };
                        // The network is checked before starting, so with no connection the
                        // loading dialog is never shown.
                        if (AppUtils.isNetworkAvailable(context)) {
                            clipMakePublic.execute();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // The negative button only closes the dialog.
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), (arg0, arg1) -> {
        });
        alertDialogBuilder.show();
    }

    public void refreshClips() {
        // All three layouts are hidden first so only the one chosen below becomes visible.
        interactiveLayout.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
        nothingFoundLayout.setVisibility(View.GONE);
        // Reloads userDetails from the database; onCreateView relies on this to have userDetails
        // before starting GetClipsTask.
        userDetails = database.getUserDetails();
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
            // Dims the grid and shows the animation layer, then after 500 ms restores the grid and
            // hides the layer.
            crossFadeShort(clipsRecycler, animateLayout);
            updateEmptyState();
            new Handler().postDelayed(() -> crossFadeLong(clipsRecycler, animateLayout), 500);
        } else {
            // No user id means no signed-in user, so the interactive prompt with its login button
            // is shown instead.
            interactiveLayout.setVisibility(View.VISIBLE);
        }
    }

    public void reloadClips() {
        refreshClips();
    }

    public void updateEmptyState() {
        // An empty list shows the interactive prompt in place of the main layout.
        if (clips.isEmpty()) {
            interactiveLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
        } else {
            interactiveLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIssuesUpdated(ArrayList newIssues) {
        // Cleared and refilled rather than replaced so the adapter and the position-based handlers
        // keep reading the same list.
        clips.clear();
        clips.addAll(newIssues);
        clipsAdapter.replaceItems(clips);
        reloadClips();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used by the dialogs, tasks and toasts, including after the
        // fragment detaches.
        context = requireContext();
        // homeCallback is only set inside HomeActivity; the scroll handlers check it for null.
        if (getActivity() instanceof HomeActivity) {
            homeCallback = (ActionCallbacks) getActivity();
        }
        loadingDialog = new LoadingDialog(context, false);
        database = new MagazineDatabase(context);
        // The database is opened here if needed, before refreshClips reads user details from it.
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.clipping_layout, container, false);
        containerLayout = v.findViewById(R.id.main_layout);
        nothingFoundLayout = v.findViewById(R.id.mNothingFoundClipppingFrag);
        clipsRecycler = v.findViewById(R.id.mClippingGridFrag);
        animateLayout = v.findViewById(R.id.clipping_list_animate_layout);
        interactiveLayout = v.findViewById(R.id.interactive_layout);
        TextView interactive_text = v.findViewById(R.id.interactive_text);
        ImageView interactive_image = v.findViewById(R.id.interactive_image);
        Button interactive_button = v.findViewById(R.id.interactive_button);
        // A signed-in user goes to search; otherwise the login screen opens with request code 501.
        interactive_button.setOnClickListener(v1 -> {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("OS", "Android");
            hashMap.put("Landing Page", "Search Page");
            hashMap.put("Engagement", "MC - Clips - Interactive");
            hashMap.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context, hashMap);
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                startActivity(new Intent(context, SearchNewActivity.class));
            } else {
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
                startActivityForResult(new Intent(context, LoginNewActivity.class), 501);
            }
        });
        interactive_text.setText(context.getResources().getString(R.string.interactive_clip));
        interactive_button.setText(context.getResources().getString(R.string.interactive_clip_button));
        interactive_image.setImageResource(R.drawable.interactive_clips);
        searchView = v.findViewById(R.id.searchView);
        // Scrolling forwards hide events to homeCallback.onRefresh and show events to
        // homeCallback.onRetry.
        clipsRecycler.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (homeCallback != null) {
                    homeCallback.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if (homeCallback != null) {
                    homeCallback.onRetry();
                }
            }
        });
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        clipsRecycler.setLayoutManager(gaggeredGridLayoutManager);
        // The adapter receives the clips list itself, so later in-place changes to clips reach it.
        clipsAdapter = new ClippingsAdapter(requireContext(), this, clips, this);
        clipsRecycler.setAdapter(clipsAdapter);
        setupSearchView();
        // Order matters: setupSearchView needs searchView found above, and refreshClips loads
        // userDetails, which the fetch below needs.
        refreshClips();
        createPopupMenu();
        if (userDetails != null) {
            // The uuid is passed as the task's single argument, read as objects[0] in
            // doInBackground.
            new GetClipsTask("GetClipsTask", this).execute(userDetails.getUuID());
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed in onPause, onStop and onDestroy so it does not stay on screen
        // after the fragment leaves it.
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        dismissPopup();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        dismissPopup();
        super.onStop();
    }

    /**
     * Handle when the menu is click in an item. Menu has two options
     * <p>
     * 1. make it public
     * 2. remove clip
     *
     * @param imageview
     * @param position
     */
    @Override
    public void onMenuClicked(View imageview, final int position) {
        // A second tap while the popup is open is ignored rather than rebinding its buttons.
        if (menuPopup.isShowing()) {
            return;
        }
        final LinearLayout makeItPublicLayout = menuPopup.getContentView().findViewById(R.id.make_it_public);
        final LinearLayout removeClipLayout = menuPopup.getContentView().findViewById(R.id.remove_clip);
        // Both buttons are rebound on every open so they capture the position of the item whose
        // menu was tapped.
        makeItPublicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMakePublic((Clippings) clips.get(position));
                menuPopup.dismiss();
            }
        });
        removeClipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Engagement", "MC - Clips - Delete");
                hashMap.put("Page", "My Collections Page");
                AppUtils.trackEngagement(context, hashMap);
                onDeleteClipping((Clippings) clips.get(position));
                menuPopup.dismiss();
            }
        });
        // Shown below the tapped menu icon, with no offset.
        menuPopup.showAsDropDown(imageview, 0, 0);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
    }

    /**
     * Start the clipping reader with position and clip list.
     *
     * @param clipping
     */
    @Override
    public void onClipClick(Clippings clipping) {
        // Passes the tapped clip's index and the whole clips list to the reader, with request code
        // 503.
        UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
        Intent intent = new Intent(context, UserClipsReaderActivity.class);
        intent.putExtra("position", clips.indexOf(clipping));
        intent.putParcelableArrayListExtra("clipList", clips);
        startActivityForResult(intent, 503);
    }

    /**
     * Delete the clipping from clips list and notify the adapter
     */
    @Override
    public void onDeleteClipping(Clippings clipping) {
        CoroutineAsyncTask onClipItemDelete = new CoroutineAsyncTask("onClipItemDelete") {

            // Runs on the background thread: sends the clip's ids, issue, ad and page with the
            // user uuid and the device's ANDROID_ID, and returns the server's reply.
            public DeleteClippings deleteInBackground(Void... params) {
                userDetails = database.getUserDetails();
                MagazineApiClient apiClient = new MagazineApiClient(context);
                UserId param = new UserId();
                param.setUid(userDetails.getUuID());
                param.setCid(clipping.getCid());
                param.setMid(clipping.getMid());
                param.setIss_id(clipping.getIid());
                param.setAd(clipping.getAd());
                param.setPage(clipping.getPage());
                param.setDev("Android");
                param.setOs("android");
                param.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                return apiClient.deleteClippings(param);
            }

            @Override
            public Object doInBackground(Object[] objects) {
                return deleteInBackground((Void[]) objects);
            }

            // Same handling as the make-public result: "Success" removes the clip everywhere, any
            // other status shows a failure toast, null shows the connection toast, and the dialog
            // is always dismissed.
            public void handleDeleteResult(DeleteClippings deleteClipping) {
                super.onPostExecute(deleteClipping);
                if (deleteClipping != null) {
                    if (deleteClipping.getStatus().equals("Success")) {
                        database.deleteClipping(clipping.getCid());
                        clips.remove(clipping);
                        clipsAdapter.removeClipping(clipping);
                        clipsAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.failure_upper), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
                dismissLoading();
            }

            @Override
            public void onPostExecute(Object o) {
                handleDeleteResult((DeleteClippings) o);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
        };
        // With no connection only a toast is shown and no request is made.
        if (AppUtils.isNetworkAvailable(context)) {
            onClipItemDelete.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the clips in the background and hands them to the callback, which is the fragment
     * itself.
     */
    class GetClipsTask extends CoroutineAsyncTask<String, Void, Void> {
        private IssueListCallback callback;

        public GetClipsTask(String name, IssueListCallback callback) {
            super(name);
            this.callback = callback;
        }

        @Override
        public Void doInBackground(String[] objects) {
            fetchClips(objects[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a non-empty result is delivered, so an empty or failed fetch leaves the current
            // clips on screen.
            if (fetchedClips != null && !fetchedClips.isEmpty()) {
                callback.onIssuesUpdated(fetchedClips);
            }
        }
    }
}
