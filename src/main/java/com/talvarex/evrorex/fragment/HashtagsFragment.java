/*
 * Shows the signed-in user's followed hashtags in a grid fetched from the server, and lets the
 * user unfollow them from an edit mode. onCreate opens the local database and reads the screen
 * type. onCreateView wires the views, grid, scroll listener and edit toggle, then calls
 * loadHashtags. loadHashtags picks one of three panels: the interactive panel for a missing or "0"
 * user id, the no-connection panel when offline, or the grid filled from a background request.
 * Deletes come back through onHashtagDelete, which unfollows on the server and removes the tag
 * from the same list the adapter shows; dimAndReveal and swapFadeViews dim the grid around each
 * request and restore it afterwards.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.HomeActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.api.ApiClientFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.HashtagFollowingModel;
import com.talvarex.evrorex.models.JsonResponse;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.HashtagAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HashtagsFragment extends Fragment implements MarkerInterface, HashtagAdapter.HashtagDeleteListener
{

    private LinearLayout noFollowingLayout;
    private RecyclerView recyclerView;
    private HashtagAdapter adapter;
    private Context context;
    private LinearLayout mainLayout;
    private FrameLayout animateLayout;
    /**
     * The adapter is given this list object when it is built, and the code only changes it in
     * place with clear, addAll and remove before notifying the adapter.
     */
    List hashtagList = new ArrayList();
    private UserDetails userDetails;
    private String screenType;
    private MagazineDatabase database;
    private ActionCallbacks homeNavigator;
    /**
     * Last fetched hashtags as an array; null when the response carried no hashtag list.
     */
    private String[] hashtags;
    private TextView editDoneText;
    private View interactiveLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();

        if (getActivity() instanceof HomeActivity)
        {
            // Set only when hosted by HomeActivity; otherwise it stays null, which is why the
            // scroll callbacks check it first.
            homeNavigator = (ActionCallbacks) getActivity();
        }
        // "1" and "2" choose smaller layouts in onCreateView and setupGridLayout; any other value
        // gets the largest text and column count.
        screenType = context.getResources().getString(R.string.screen_type);

        // The database must be open before loadHashtags reads the user details from it.
        database = new MagazineDatabase(context);
        if (!database.getDatabase().isOpen()) {
            database.openDatabase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.following_keyword, null);
        mainLayout = view.findViewById(R.id.mainLayout);
        recyclerView = view.findViewById(R.id.mFollowingGrid);
        animateLayout = view.findViewById(R.id.following_list_animate_layout);
        noFollowingLayout = view.findViewById(R.id.mLinearNoFollowing);
        editDoneText = view.findViewById(R.id.mTxtEditDone);
        TextView noFollowingText = view.findViewById(R.id.mTxtLiveFollowing);
        TextView headerText = view.findViewById(R.id.mTxtLiveTitle);

        editDoneText.setText(getString(R.string.edit));
        headerText.setText(getString(R.string.my_hashtags));
        // The empty-state text is the no-internet message because loadHashtags shows
        // noFollowingLayout only when there is no active connection.
        noFollowingText.setText(getResources().getString(R.string.no_internet));

        interactiveLayout = view.findViewById(R.id.interactive_layout);
        TextView interactiveTextview = view.findViewById(R.id.interactive_text);
        ImageView interactiveImageView = view.findViewById(R.id.interactive_image);
        Button buttonView = view.findViewById(R.id.interactive_button);

        // Logs an engagement event, then opens search for a signed-in user or starts login for
        // result with request code 111. Setting collection_store_instance to false makes the next
        // MyCollectionFragmentNew.onSaveInstanceState skip removing its child fragments once and
        // set the flag back to true.
        buttonView.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Landing Page", "Search Page");
            params.put("Engagement", "MC - Hashtag - Interactive");
            params.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context, params);

            // Same signed-in test as loadHashtags: id not null, not empty and not "0" in any case.
            // userDetails is already set because loadHashtags runs in onCreateView before any
            // click.
            if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")) {
                Intent searchIntent = new Intent(context, SearchNewActivity.class);
                startActivity(searchIntent);
            } else {
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
                Intent loginIntent = new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(loginIntent, 111);
            }
        });

        interactiveTextview.setText(context.getResources().getString(R.string.interactive_hashtags));
        buttonView.setText(context.getResources().getString(R.string.interactive_hashtags_button));
        interactiveImageView.setImageResource(R.drawable.interactive_hashtags);

        if (screenType.equals("1"))
        {
            headerText.setTextSize(15f);
            editDoneText.setTextSize(15f);
        } else
        {
            headerText.setTextSize(17f);
            editDoneText.setTextSize(17f);
        }
        // The layout manager is set before the adapter so the grid can lay out its first items.
        setupGridLayout();

        // The fragment is passed as the HashtagDeleteListener, so delete taps in the adapter
        // arrive at onHashtagDelete.
        adapter = new HashtagAdapter(context, hashtagList, HashtagsFragment.this);
        recyclerView.setAdapter(adapter);

        // Scrolling that hides content calls onRefresh on the host and scrolling that shows it
        // calls onRetry.
        recyclerView.addOnScrollListener(new HideOnScrollListener()
        {
            @Override
            public void onHide()
            {

                if (homeNavigator != null)
                {
                    homeNavigator.onRefresh();
                }
            }

            @Override
            public void onShow()
            {
                if (homeNavigator != null)
                {
                    homeNavigator.onRetry();
                }
            }
        });

        setupEditButton();

        loadHashtags();

        return view;
    }

    /**
     * Hides all three panels first so only the one chosen below ends up visible; also called again
     * through refreshHashtags.
     */
    public void loadHashtags() {
        noFollowingLayout.setVisibility(View.GONE);
        interactiveLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);

        this.userDetails = database.getUserDetails();
        // A signed-out user gets the interactive panel and no request is made.
        if (userDetails.getUuID() == null || userDetails.getUuID().isEmpty() || userDetails.getUuID().equalsIgnoreCase("0")) {
            interactiveLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Offline users see noFollowingLayout and the grid stays hidden.
        if (AppUtils.hasActiveTransport(getActivity())) {

            new CoroutineAsyncTask<Void, Void, HashtagFollowingModel>("HashtagFollowingModel")
            {

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    dimAndReveal(recyclerView, animateLayout);
                }

                @Override
                public HashtagFollowingModel doInBackground(Void... voids) {
                    // Guard repeated on the worker; returning null leads onPostExecute into the
                    // same branch as a failed request.
                    if (userDetails.getUuID() == null || userDetails.getUuID().isEmpty()) return null;

                    ApiServices services = ApiServiceFactory.clipService();
                    try {
                        Call<HashtagFollowingModel> hashtagCall = services.getHashtagFollowing(
                                UserPrefs.getInstance(context)
                                        .getUserTokenFrom(context)
                        );
                        // Runs synchronously on the worker thread; a non-success HTTP response
                        // gives a null body and so also takes the null branch.
                        Response<HashtagFollowingModel> hashtagResponse = hashtagCall.execute();
                        return hashtagResponse.body();
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                        return null;
                    }
                }

                @Override
                public void onPostExecute(HashtagFollowingModel result) {
                    super.onPostExecute(result);

                    if (result != null) {
                        // The fragment may have been detached while the request ran; touching
                        // views and resources then is skipped.
                        if (!HashtagsFragment.this.isAdded()) return;

                        hashtagList.clear();
                        // A response with tags "news" and "sport" yields a two-element array, the
                        // list holds both, and the grid is shown.
                        hashtags = result.gethashtag() == null ? null : result.gethashtag().toArray(new String[0]);

                        if (hashtags != null && hashtags.length > 0) {
                            hashtagList.addAll(Arrays.asList(hashtags));
                        }

                        // An empty result shows the interactive panel instead of an empty grid.
                        if (hashtagList.isEmpty()){
                            interactiveLayout.setVisibility(View.VISIBLE);
                        }else{
                            mainLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }

                        swapFadeViews(recyclerView, animateLayout);
                    } else {
                        interactiveLayout.setVisibility(View.VISIBLE);
                        swapFadeViews(recyclerView, animateLayout);
                    }
                }

            }.execute();
        } else {
            noFollowingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the first view to full opacity and the second out over the long animation time,
     * setting the second to GONE when its fade ends. The isAdded check matters because
     * getResources throws once the fragment is detached.
     */
    private void swapFadeViews(View mgImages, View titleLayout) {
        if (isAdded()) {
            mgImages.animate().alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            titleLayout.animate().alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titleLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Dims the grid to 30% opacity and fades the overlay in over the short animation time, marking
     * the overlay VISIBLE only at the end of the animation. requireActivity throws when detached;
     * that exception is caught and logged.
     */
    private void dimAndReveal(View view, View overlayLayout)
    {
        try
        {
            view.animate().alpha(0.3f).setDuration(requireActivity().getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            overlayLayout.animate().alpha(1f).setDuration(requireActivity().getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e)
        {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Screen type "1" gives 2 columns, "2" gives 3, anything else 4.
     */
    private void setupGridLayout()
    {
        GridLayoutManager layoutManager;

        if (screenType.equals("1"))
        {
            layoutManager = new GridLayoutManager(context, 2);
        } else if (screenType.equals("2"))
        {
            layoutManager = new GridLayoutManager(context, 3);
        } else
        {
            layoutManager = new GridLayoutManager(context, 4);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The label's selected state holds edit mode. The label is chosen from the state before
     * flipping, so an unselected label becomes "done" and turns delete buttons on, and the next
     * tap reverses both.
     */
    private void setupEditButton()
    {
        editDoneText.setOnClickListener(v ->
        {
            if (!editDoneText.isSelected())
            {
                editDoneText.setText(getActivity().getResources().getString(R.string.done));
            } else
            {
                editDoneText.setText(getActivity().getResources().getString(R.string.edit));
            }
            editDoneText.setSelected(!editDoneText.isSelected());

            if (adapter != null)
            {
                adapter.setShowDelete(editDoneText.isSelected());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The snackbar is anchored to mainLayout, and its message text is drawn in yellow.
     */
    private void showSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void refreshHashtags()
    {
        // Reloads the list and panels from scratch.
        loadHashtags();
    }

    /**
     * Offline taps only show a snackbar and leave the list untouched. Online taps dim the grid and
     * send the unfollow request asynchronously with the user token and tag.
     */
    @Override
    public void onHashtagDelete(String hashtag) {
        if (AppUtils.hasActiveTransport(context)) {
            dimAndReveal(recyclerView, animateLayout);
            ApiClientFactory client = new ApiClientFactory();
            Call<JsonResponse> call = client.devService().unFollowHashtag(
                    UserPrefs.getInstance(context).getUserTokenFrom(context),
                    hashtag
            );

            call.enqueue(new Callback<JsonResponse>() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Only a body whose status equals exactly "Success" counts; any other status,
                    // or a null body, just restores the grid.
                    if (response.body() != null && ((JsonResponse) response.body()).getStatus() != null
                            && ((JsonResponse) response.body()).getStatus().equals("Success")) {

                        HashMap<String, String> params = new HashMap<>();
                        params.put("OS", "Android");
                        params.put("Engagement", "MC -HashTagUnFollow");
                        params.put("Page", "My Collections Page");
                        params.put("Landing Page", "My HashTags");
                        AppUtils.trackEngagement(context, params);

                        // Removes the first element equal to the tag string, so a duplicated tag
                        // leaves one copy behind.
                        hashtagList.remove(hashtag);

                        // Removing the last tag swaps the grid for the interactive panel.
                        if (hashtagList.isEmpty()) {
                            mainLayout.setVisibility(View.GONE);
                            interactiveLayout.setVisibility(View.VISIBLE);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        swapFadeViews(recyclerView, animateLayout);
                    } else {
                        swapFadeViews(recyclerView, animateLayout);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Network failures are logged and the grid is restored with the list
                    // unchanged.
                    ErrorReporter.logException(t);
                    swapFadeViews(recyclerView, animateLayout);
                }
            });
        } else {
            showSnackbar(getResources().getString(R.string.no_internet));
        }
    }
}
