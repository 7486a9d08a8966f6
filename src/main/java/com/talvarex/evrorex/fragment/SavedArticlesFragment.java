/*
 * Shows the user's saved articles in a grid, with an Edit/Done toggle that reveals remove
 * controls. An "interactive" panel replaces the list when the user has no valid id or nothing is
 * saved. loadSavedArticles picks the source. When a transport is active and the article-refresh
 * preference is set, it shows the local rows dimmed and starts SavedArticlesSyncTask, whose
 * broadcasts reach SavedArticlesReceiver. Otherwise it reads the local database only. Removing an
 * article sends a delete request off the main thread and drops the row locally and from the list
 * only on a "Success" status. The receiver is registered in onResume or on the sync path and
 * unregistered in onPause.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SavedArticlesAdapter;
import app.database.MagazineDatabase;

import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SavedArticlesSyncTask;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.DeleteArticle;
import com.talvarex.evrorex.models.DeleteArticleResponse;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class SavedArticlesFragment extends Fragment implements SavedArticlesAdapter.SavedArticleListener, MarkerInterface {

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayout contentLayout;
    private TextView editDoneButton;
    private FrameLayout animateLayout;
    /**
     * This is the list given to the adapter at construction. The object is never replaced, only
     * cleared, refilled, appended to or shrunk, and each change is followed by a notify call on
     * the adapter.
     */
    private final ArrayList<GetArticle> savedArticles = new ArrayList<>();
    private MagazineDatabase database;
    private SavedArticlesAdapter adapter;
    private View interactiveLayout;
    private UserDetails userDetails;
    private ActionCallbacks homeCallbacks;
    private String screenType;

    /**
     * Null while unregistered. registerReceiver checks for null, so the calls from onResume and
     * the sync path register at most once, and onPause sets it back to null.
     */
    SavedArticlesReceiver receiver;

    /**
     * Starts true and is set false only on the sync path, matching the false flag that path passes
     * to getSavedArticles. It is not set back to true afterwards. onArticleClick sends it as the
     * "order" extra.
     */
    boolean ascending = true;

    public SavedArticlesFragment() {

    }

    /**
     * The item width is recomputed because, for screenType "2", it depends on orientation. The
     * isAdded guard matters because getItemWidth reads the activity.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            if (adapter != null) {
                adapter.setMode(getItemWidth());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The context is the hosting activity. homeCallbacks is set only when the host is a
     * HomeActivity, which is why the scroll callbacks check it for null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        if (getActivity() instanceof HomeActivity)
            homeCallbacks = (ActionCallbacks) getActivity();

        // A resource string selects the layout mode. "1" means one column, smaller text and a
        // locked portrait orientation; any other value gives two columns.
        screenType = context.getResources().getString(R.string.screen_type);
        database = new MagazineDatabase(context);
        // The database is reopened if it is closed, because loadSavedArticles and onRemoveClicked
        // query it.
        if (!database.getDatabase().isOpen())
            database.openDatabase();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.following_keyword, null);

        contentLayout = view.findViewById(R.id.mainLayout);
        recyclerView = view.findViewById(R.id.mFollowingGrid);
        animateLayout = view.findViewById(R.id.following_list_animate_layout);
        editDoneButton = view.findViewById(R.id.mTxtEditDone);
        TextView title = view.findViewById(R.id.mTxtLiveTitle);

        editDoneButton.setText(getString(R.string.edit));
        title.setText(getString(R.string.saved_articles));

        interactiveLayout = view.findViewById(R.id.interactive_layout);
        TextView description = view.findViewById(R.id.interactive_text);
        ImageView image = view.findViewById(R.id.interactive_image);

        Button explore = view.findViewById(R.id.interactive_button);
        // Logs the tap, then applies the same logged-in test as loadSavedArticles: an id that is
        // non-null, non-empty and not "0". It relies on userDetails, which loadSavedArticles has
        // already set by the time the view exists. The login screen is started from the activity
        // with request code 300, so its result goes to the activity.
        explore.setOnClickListener(v -> {
            HashMap<String,String> eventValue = new HashMap<>();

            eventValue.put("OS", "Android");
            eventValue.put("Landing Page", "Search Page");
            eventValue.put("Engagement", "MC - Saved Stories - Interactive");
            eventValue.put("Page", "My Collections Page");

            AppUtils.trackEngagement(context, eventValue);
            if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")) {
                startActivity(new Intent(context, SearchNewActivity.class));
            } else {
                Intent i = new Intent(getActivity(), LoginNewActivity.class);
                i.putExtra("from_saved_article", 1);
                getActivity().startActivityForResult(i, 300);
            }
        });
        description.setText(context.getResources().getString(R.string.interactive_saved_stories));
        explore.setText(context.getResources().getString(R.string.explore_now));
        image.setImageResource(R.drawable.interactive_stories);

        if (screenType.equals("1")) {
            title.setTextSize(15);
            editDoneButton.setTextSize(15);
        } else {
            title.setTextSize(17);
            editDoneButton.setTextSize(17);
        }
        // Scroll hide and show events are forwarded to the host's onRefresh and onRetry, when the
        // host supplied them.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (homeCallbacks != null)
                    homeCallbacks.onRefresh();
            }

            @Override
            public void onShow() {
                if (homeCallbacks != null)
                    homeCallbacks.onRetry();
            }
        });

        RecyclerView.LayoutManager layoutManager;
        if (screenType.equals("1")) {
            layoutManager = new GridLayoutManager(context, 1);
        } else {
            layoutManager = new GridLayoutManager(context, 2);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before loadSavedArticles runs below, because every branch that
        // shows rows calls notifyDataSetChanged on it.
        adapter = new SavedArticlesAdapter(context, this, savedArticles, this);
        adapter.setMode(getItemWidth());
        recyclerView.setAdapter(adapter);


        setupEditButton();
        loadSavedArticles();

        return view;
    }

    /**
     * Returns a width in pixels for the adapter. screenType "1" always uses 200 and also locks the
     * activity to portrait. Type "2" uses 150 when AppUtils.getOrientation returns 1 and 200
     * otherwise. Any other type uses 300. Each value is scaled by AppUtils.scaleToDensity and
     * truncated to int.
     */
    private int getItemWidth() {
        float itemWidth;
        if (screenType.equals("1")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            itemWidth = AppUtils.scaleToDensity(200, getActivity());
        } else if (screenType.equals("2")) {
            if (AppUtils.getOrientation(getActivity()) == 1)
                itemWidth = AppUtils.scaleToDensity(150, getActivity());
            else
                itemWidth = AppUtils.scaleToDensity(200, getActivity());
        } else
            itemWidth = AppUtils.scaleToDensity(300, getActivity());
        return (int) itemWidth;
    }

    /**
     * Both panels are hidden first, and then at most one is shown. With no valid user id, the
     * interactive panel is shown. When online with the refresh preference set, the local rows are
     * shown dimmed and the sync task starts. Otherwise the local rows are shown, or the
     * interactive panel if there are none. userDetails is refreshed here on every call.
     */
    private void loadSavedArticles() {
        contentLayout.setVisibility(View.GONE);
        interactiveLayout.setVisibility(View.GONE);
        userDetails = database.getUserDetails();
        if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")) {
            if (AppUtils.hasActiveTransport(context) && UserPrefs.getInstance(context).isArticleRefresh()) {
                contentLayout.setVisibility(View.VISIBLE);
                ascending = false;
                // The receiver is registered before the sync task starts, so it is listening when
                // the task's broadcasts are sent.
                registerReceiver();
                savedArticles.clear();
                savedArticles.addAll(database.getSavedArticles(userDetails.getUuID(), false));
                adapter.notifyDataSetChanged();
                // Dims the list to 30% and fades in the overlay. SavedArticlesReceiver reverses
                // this when the sync broadcasts arrive.
                crossFadeOut(recyclerView, animateLayout);
                new SavedArticlesSyncTask(context, "GetSavedArticlesTask").execute(new Void[0]);
            } else {
                savedArticles.clear();
                savedArticles.addAll(database.getSavedArticles(userDetails.getUuID(), true));
                if (!savedArticles.isEmpty()) {
                    contentLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    interactiveLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            interactiveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes originView to alpha 0.3 and replaceView to alpha 1 over the short system duration.
     * replaceView becomes VISIBLE only when its animation ends.
     */
    private void crossFadeOut(final View originView, final View replaceView) {

        originView.animate()
                .alpha(.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        replaceView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        replaceView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverses crossFadeOut over the long system duration and hides replaceView at the end. The
     * isAdded check is needed because it is called from broadcasts and task completions that can
     * arrive after detach, when getResources would throw.
     */
    private void crossFadeIn(final View originView, final View replaceView) {
        if (isAdded()) {
            originView.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            replaceView.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            replaceView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void setupEditButton() {
        // The button's selected flag holds the mode. The label and logged event are chosen from
        // the old state, then the flag is flipped, and the adapter shows remove controls only
        // while it is selected.
        editDoneButton.setOnClickListener(v -> {
            if (!editDoneButton.isSelected()) {
                HashMap<String,String> eventValue = new HashMap<>();

                eventValue.put("OS", "Android");
                eventValue.put("Engagement", "MC - Saved Stories - Edit");
                eventValue.put("Page", "My Collections Page");

                AppUtils.trackEngagement(context, eventValue);
                editDoneButton.setText(getActivity().getResources().getString(R.string.done));
            } else {
                HashMap<String,String> eventValue = new HashMap<>();

                eventValue.put("OS", "Android");
                eventValue.put("Engagement", "MC - Saved Stories - Done");
                eventValue.put("Page", "My Collections Page");

                AppUtils.trackEngagement(context, eventValue);
                editDoneButton.setText(getActivity().getResources().getString(R.string.edit));
            }
            editDoneButton.setSelected(!editDoneButton.isSelected());
            if (adapter != null) {
                adapter.setShowRemove(editDoneButton.isSelected());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The OK action has an empty listener. Tapping it only dismisses the bar, which Snackbar does
     * after any action click.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbarSuccess = Snackbar.make(contentLayout, msg, Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.ok_small), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackbarSuccess.setActionTextColor(Color.WHITE);
        TextView textView = snackbarSuccess.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbarSuccess.show();
    }

    /**
     * When offline, it only shows a snackbar and leaves the list alone. When online, the list is
     * dimmed, and a background request with the article id, user id, fixed os and version strings,
     * and the device ANDROID_ID is sent with the stored user token.
     */
    @Override
    public void onRemoveClicked(GetArticle item) {
        if (AppUtils.hasActiveTransport(getActivity())) {
            new CoroutineAsyncTask("deleteArticle") {
                // Returns 1 only if the response body's status equals "Success" ignoring case, and
                // in that case only after the local row has been deleted. A null body, any other
                // status, or an exception (which is logged) returns 0.
                public Integer doInBackground(Void... voids) {
                    userDetails = database.getUserDetails();
                    try {
                        DeleteArticle deleteArticle = new DeleteArticle();
                        deleteArticle.setArtid(item.getArticleID());
                        deleteArticle.setUid(userDetails.getUuID());
                        deleteArticle.setOs("android");
                        deleteArticle.setVr("8.70.0");
                        deleteArticle.setUdid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        Call<DeleteArticleResponse> call = ApiServiceFactory.userMetaServiceByFlag()
                                .deleteArticle(UserPrefs.getInstance(context).getUserTokenFrom(context), deleteArticle);
                        Response<DeleteArticleResponse> response = call.execute();
                        DeleteArticleResponse myWishlistResponse = response.body();
                        if (myWishlistResponse != null && myWishlistResponse.getStatus().equalsIgnoreCase("Success")) {
                            database.deleteSavedArticle2(item.getArticleID());
                            return 1;
                        }
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                    return 0;
                }

                @Override
                public Object doInBackground(Object[] params) {
                    return doInBackground((Void[]) params);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    crossFadeOut(recyclerView, animateLayout);
                }

                // The item leaves the list only when the result is 1. The list is refreshed and
                // faded back in either way, and an empty list switches to the interactive panel.
                public void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (result != null && result == 1)
                        savedArticles.remove(item);
                    adapter.notifyDataSetChanged();
                    if (savedArticles.isEmpty()) {
                        interactiveLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    crossFadeIn(recyclerView, animateLayout);
                }

                @Override
                public void onPostExecute(Object result) {
                    onPostExecute((Integer) result);
                }
            }.execute(new Void[0]);
        } else
            showSnackbar(getResources().getString(R.string.no_internet));

    }

    @Override
    public void onArticleClick(int i) {
        HashMap<String,String> eventValue = new HashMap<>();

        eventValue.put("OS", "Android");
        eventValue.put("Landing Page", "Stories Reader Page");
        eventValue.put("Engagement", "MC - Saved Stories - Story Click");
        eventValue.put("Page", "My Collections Page");

        AppUtils.trackEngagement(context, eventValue);
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("position", i);
        intent.putExtra("order", ascending);
        intent.putExtra("from", "saved_articles");
        intent.putExtra("isFrom","Saved Stories");
        startActivityForResult(intent, 100);
        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Handles only the saved-articles action, and every matching broadcast first restores the
     * list's opacity. A broadcast carrying a GetArticle appends it and signals a single insertion
     * at the last index; for example, a third article is inserted at index 2. A broadcast without
     * one switches to the interactive panel only if the list is still empty.
     */
    class SavedArticlesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.talvarex.evrorex.savedarticles")) {
                crossFadeIn(recyclerView, animateLayout);
                if (intent.hasExtra("GetArticle")) {
                    GetArticle article = (GetArticle) intent.getSerializableExtra("GetArticle");
                    savedArticles.add(article);
                    adapter.notifyItemInserted(savedArticles.size() - 1);
                } else if (savedArticles.isEmpty()) {
                    contentLayout.setVisibility(View.GONE);
                    interactiveLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Registers only when no receiver is held. On API 26 and higher, the flags overload marks the
     * receiver as not exported.
     */
    public void registerReceiver() {
        if (receiver == null) {
            receiver = new SavedArticlesReceiver();
            IntentFilter filters = new IntentFilter();
            filters.addAction("com.talvarex.evrorex.savedarticles");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.context.registerReceiver(receiver, filters, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(receiver, filters);
            }
        }
    }

    /**
     * Unregistering and setting the field to null lets the next onResume register again. An
     * exception from unregistering is logged rather than thrown.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    /**
     * Runs the whole selection again, including re-reading user details. It needs the view to
     * exist, because loadSavedArticles uses the layouts and the adapter.
     */
    public void refresh() {
        loadSavedArticles();
    }

}
