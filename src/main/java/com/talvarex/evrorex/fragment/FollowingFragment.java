/*
 * Shows the signed-in user's followed topics in a grid read from the local MagazineDatabase, and
 * lets the user remove them. onCreate opens the database and reads the screen type, then
 * onCreateView binds the views, attaches the adapter to the shared followings list and calls
 * refreshContent. refreshContent shows one of three states: a no-connection layout, an interactive
 * sign-in/search prompt, or LoadFollowingsTask, which dims the grid, restores it after 500 ms and
 * refills the list from the database after 1000 ms. Removing a topic stores its id in topicId and
 * starts a FollowTopicTask; onFollowChanged then deletes that id locally and reloads the list.
 */
package com.talvarex.evrorex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.Following;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.search.SearchNewActivity;
import com.talvarex.evrorex.task.FollowTopicTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.MarkerInterface;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ActionCallbacks;
import com.talvarex.evrorex.views.HideOnScrollListener;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.FollowingKeywordAdapter;
import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowingFragment extends Fragment implements FollowTopicTask.FollowTopicListener, FollowingKeywordAdapter.OnKeywordDeleteListener, MarkerInterface {

    /**
     * Final and only ever cleared and refilled, so it stays the same instance that onCreateView
     * hands to the adapter; each refill is followed by notifyDataSetChanged.
     */
    final ArrayList followings = new ArrayList();
    FollowingKeywordAdapter adapter;
    MagazineDatabase localDb;
    LinearLayout mainLayout;
    FrameLayout listAnimateLayout;
    RecyclerView followingGrid;
    /**
     * Set by onDeleteClick before the FollowTopicTask starts and read by onFollowChanged, so it
     * holds the most recently removed topic.
     */
    String topicId;
    UserDetails userDetails;
    private Context context;
    private LinearLayout noFollowingLayout;
    private TextView editDoneText;
    private ActionCallbacks homeListener;
    private String screenType;
    View interactiveLayout;

    /**
     * Fades the view in and the target out, hiding the target when done.
     */
    final void fadeToView(final View view, final View target) {
        // getResources needs an attached fragment and throws otherwise; this fade also runs from
        // delayed Handler callbacks that can fire after the fragment is gone.
        if (this.isAdded()) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
            // A ViewPropertyAnimator keeps its listener across animations, so null drops any end
            // listener left on this view by an earlier fade.
            view.animate().alpha(1f).setDuration(shortAnimTime).setListener(null);
            target.animate().alpha(0f).setDuration(shortAnimTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    target.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Dims the view and fades the target in, showing the target when done.
     */
    final void fadeFromView(View view, View target) {
        view.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        target.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        target.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void setupGridLayout() {
        GridLayoutManager gridLayoutManager;
        // screenType comes from R.string.screen_type: "1" gives 2 columns, "2" gives 3, and any
        // other value gives 4.
        if (screenType.equals("1")) {
            gridLayoutManager = new GridLayoutManager(context, 2);
        } else if (screenType.equals("2")) {
            gridLayoutManager = new GridLayoutManager(context, 3);
        } else {
            gridLayoutManager = new GridLayoutManager(context, 4);
        }
        followingGrid.setHasFixedSize(true);
        followingGrid.setLayoutManager(gridLayoutManager);
    }

    private void setupEditDoneClick() {
        editDoneText.setOnClickListener(view -> {
            // The selected state is the edit-mode flag. On the first tap the text is unselected,
            // so the engagement is tracked and the text becomes Done; the flag is then flipped to
            // selected and the adapter enters delete mode. The next tap reverses this without
            // tracking.
            if (!editDoneText.isSelected()) {
                HashMap categoryPairs = new HashMap<>();
                categoryPairs.put("OS", "Android");
                categoryPairs.put("Landing Page", "My Topics");
                categoryPairs.put("Engagement", "MC - My Topics - Edit");
                categoryPairs.put("Page", "My Collections Page");
                AppUtils.trackEngagement(context, categoryPairs);
                editDoneText.setText(getActivity().getResources().getString(R.string.done));
            } else {
                editDoneText.setText(getActivity().getResources().getString(R.string.edit));
            }
            editDoneText.setSelected(!editDoneText.isSelected());
            if (adapter != null) {
                adapter.setDeleteMode(editDoneText.isSelected());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * All three layouts are hidden first so only the branch taken below shows one; the main grid
     * stays hidden until RefreshFollowingsRunnable finds followings.
     */
    public void refreshContent() {
        mainLayout.setVisibility(View.GONE);
        noFollowingLayout.setVisibility(View.GONE);
        interactiveLayout.setVisibility(View.GONE);

        userDetails = localDb.getUserDetails();
        // A user counts as signed in only when the uuid is non-null, non-empty and not "0",
        // compared ignoring case; a uuid of "0" shows the interactive prompt.
        if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")) {
            if (AppUtils.hasActiveTransport(getActivity())) {
                LoadFollowingsTask todoTask = new LoadFollowingsTask(this, "createUI");
                todoTask.execute();
            } else {
                noFollowingLayout.setVisibility(View.VISIBLE);

            }
        } else {
            interactiveLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteClick(String topicId) {
        if (AppUtils.hasActiveTransport(context)) {
            // Stored because onFollowChanged, not this method, deletes the topic from the local
            // database.
            this.topicId = topicId;


            HashMap categoryPairs = new HashMap<>();
            categoryPairs.put("OS", "Android");
            categoryPairs.put("Engagement", "MC - My Topics - Remove");
            categoryPairs.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context, categoryPairs);

            // The grid is dimmed while the removal request runs; onFollowChanged fades it back.
            fadeFromView(followingGrid, listAnimateLayout);

            // This fragment is passed as the FollowTopicListener, so the outcome reaches
            // onFollowChanged, which uses the stored topicId.
            new FollowTopicTask(getActivity(), this, topicId, "2", userDetails.getUuID(), "en");
        } else {
            showSnackbar(getResources().getString(R.string.no_internet));
        }
    }

    public void reload() {

        refreshContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // homeListener is set only when the host is a HomeActivity; otherwise it stays null and
        // the scroll callbacks do nothing.
        context = getActivity();
        if (getActivity() instanceof HomeActivity) {
            homeListener = (ActionCallbacks) getActivity();
        }
        // Read once here; onCreateView and setupGridLayout both depend on it, so onCreate must run
        // first.
        screenType = context.getResources().getString(R.string.screen_type);
        localDb = new MagazineDatabase(context);
        if (!localDb.getDatabase().isOpen()) {
            localDb.openDatabase();
        }
    }

    /**
     * Builds the topics view and loads the followed topics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_* attributes in the XML are not applied.
        View view = inflater.inflate(R.layout.following_keyword, null);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        followingGrid = (RecyclerView) view.findViewById(R.id.mFollowingGrid);
        listAnimateLayout = (FrameLayout) view.findViewById(R.id.following_list_animate_layout);
        noFollowingLayout = (LinearLayout) view.findViewById(R.id.mLinearNoFollowing);
        editDoneText = (TextView) view.findViewById(R.id.mTxtEditDone);
        TextView noFollowingText = (TextView) view.findViewById(R.id.mTxtLiveFollowing);
        TextView titleText = (TextView) view.findViewById(R.id.mTxtLiveTitle);
        editDoneText.setText(getString(R.string.edit));
        titleText.setText(getString(R.string.my_topics));
        interactiveLayout = view.findViewById(R.id.interactive_layout);
        TextView interactiveText = (TextView) view.findViewById(R.id.interactive_text);
        ImageView interactiveImage = (ImageView) view.findViewById(R.id.interactive_image);
        Button interactiveButton = view.findViewById(R.id.interactive_button);
        // userDetails is loaded by the refreshContent call at the end of onCreateView, before any
        // click can occur. Signed-in users go to search. Others get the collection_store_instance
        // flag set to false and the login screen started through the activity with request code
        // 111, so the activity's onActivityResult receives the result.
        interactiveButton.setOnClickListener(view1 -> {
            HashMap categoryPairs = new HashMap<>();
            categoryPairs.put("OS", "Android");
            categoryPairs.put("Landing Page", "Search Page");
            categoryPairs.put("Engagement", "MC - My Topics - Interactive");
            categoryPairs.put("Page", "My Collections Page");
            AppUtils.trackEngagement(context, categoryPairs);
            if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0")) {
                Intent intent = new Intent(context, SearchNewActivity.class);
                startActivity(intent);
            } else {
                UserPrefs.getInstance(getActivity()).setBoolean("collection_store_instance", false);
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                getActivity().startActivityForResult(intent, 111);
            }
        });
        // This layout is the one refreshContent shows when there is no active connection, which is
        // why it carries the no-internet text.
        noFollowingText.setText(getResources().getString(R.string.no_internet));
        interactiveText.setText(context.getResources().getString(R.string.interactive_topics));
        interactiveButton.setText(context.getResources().getString(R.string.interactive_topics_button));
        interactiveImage.setImageResource(R.drawable.interactive_topics);
        // Titles use 15 for screen type "1" and 17 for every other type.
        if (screenType.equals("1")) {
            titleText.setTextSize(15);
            editDoneText.setTextSize(15);
        } else {
            titleText.setTextSize(17);
            editDoneText.setTextSize(17);
        }
        this.setupGridLayout();
        // The adapter gets this fragment as its delete listener, so its delete taps call
        // onDeleteClick.
        adapter = new FollowingKeywordAdapter(context, followings, this);
        followingGrid.setAdapter(adapter);


        // Hiding maps to the host's onRefresh and showing to its onRetry.
        followingGrid.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (homeListener != null) {
                    homeListener.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if (homeListener != null) {
                    homeListener.onRetry();
                }
            }
        });
        this.setupEditDoneClick();
        // Called last because it changes the visibility of layouts that are bound above.
        refreshContent();
        return view;
    }

    @Override
    public void onFollowChanged(Following following, String topicName) {
        fadeToView(followingGrid, listAnimateLayout);
        localDb.deleteFollowing(topicId);
        // Unlike refreshContent, this check does not exclude a uuid of "0".
        if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty()) {
            followings.clear();
            followings.addAll(localDb.getFollowings(userDetails.getUuID()));
        }
        // When the last topic is removed, the grid is replaced by the interactive prompt.
        if (followings.isEmpty()) {
            mainLayout.setVisibility(View.GONE);
            interactiveLayout.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * doInBackground does no work, so all of the effect happens in onPostExecute through two
     * delayed posts. The task holds a strong reference to the fragment.
     */
    private static class LoadFollowingsTask extends com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask<Void, Void, Void> {

        final FollowingFragment fragment;

        LoadFollowingsTask(FollowingFragment fragment, String caller) {

            super(caller);

            this.fragment = fragment;

        }

        @Override

        public Void doInBackground(Void... params) {


            return null;

        }

        @Override

        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override

        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Guards the view work, because the fragment may have been detached by the time the
            // task finishes.
            if (fragment.getActivity() != null && fragment.isAdded()) {
                // Update views based on login status and followings
                if (fragment.userDetails.getUuID() != null && !fragment.userDetails.getUuID().isEmpty()) {
                    fragment.fadeFromView(fragment.followingGrid, fragment.listAnimateLayout);
                    // Refresh followings from database and update adapter
                    Handler handler = new Handler();
                    // Timeline from this post at 0 ms: at 500 ms the grid is back to full alpha
                    // and the animate layout is gone; at 1000 ms the list is refilled from the
                    // database.
                    handler.postDelayed(new RefreshFollowingsRunnable(this), 1000);
                } else {
                    // Show interactive layout for no login
                    fragment.interactiveLayout.setVisibility(View.VISIBLE);
                }
                // Posted in both branches, so the grid is faded back even for a user who is not
                // signed in.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    fragment.fadeToView(fragment.followingGrid, fragment.listAnimateLayout);

                }, 500);
            }
        }

    }

    /**
     * Refills the followings from the database and then shows either the grid or the interactive
     * prompt.
     */
    private static class RefreshFollowingsRunnable implements Runnable {

        final LoadFollowingsTask task;

        RefreshFollowingsRunnable(LoadFollowingsTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.fragment.followings.clear();
            // The database read and list refill happen before the attachment check, so the list is
            // refreshed even when the views are not touched.
            task.fragment.followings.addAll(task.fragment.localDb.getFollowings(task.fragment.userDetails.getUuID()));
            if (task.fragment.getActivity() != null && task.fragment.isAdded()) {
                // Show the main layout if there are followings
                if (!task.fragment.followings.isEmpty()) {
                    // mainLayout is hidden by refreshContent, so it is shown only here, once
                    // followings exist.
                    task.fragment.mainLayout.setVisibility(View.VISIBLE);
                    task.fragment.adapter.notifyDataSetChanged();
                } else {
                    // Show the interactive layout if no followings
                    task.fragment.interactiveLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
